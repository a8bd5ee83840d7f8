/*
 * Empty subclass; all file-sharing behaviour comes from androidx FileProvider.
 */
package com.talderex.radio.qqapi

import androidx.core.content.FileProvider

class DoubanFileProvider: FileProvider() {
}
