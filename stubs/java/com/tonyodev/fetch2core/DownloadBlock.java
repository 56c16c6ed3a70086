// Stand-in for Fetch2's DownloadBlock (com.tonyodev.fetch2core); downloads here run in one block.
package com.tonyodev.fetch2core;

public interface DownloadBlock {
}
