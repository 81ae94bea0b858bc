// Stand-in for Cronet's upload file channel provider, which Cronet keeps package-private.
package org.chromium.net

import java.nio.channels.FileChannel

interface FileChannelProvider {
    fun getChannel(): FileChannel
}
