// Stand-in for the pre-2.0 package of StickyListHeaders (com.emilsjolander.components.stickylistheaders), which
// no reachable registry serves: the old name of the served se.emilsjolander:stickylistheaders 2.7.0 adapter.
package com.emilsjolander.components.stickylistheaders;

public interface StickyListHeadersAdapter extends se.emilsjolander.stickylistheaders.StickyListHeadersAdapter {
}
