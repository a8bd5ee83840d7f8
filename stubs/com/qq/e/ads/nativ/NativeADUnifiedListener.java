/* Stand-in for the GDT ad SDK (proprietary; the tree holds its mock): native ad callbacks (the mock only fails). */
package com.qq.e.ads.nativ;

import com.qq.e.ads.AbstractAD;

public interface NativeADUnifiedListener extends AbstractAD.BasicADListener {
}
