// Stand-in for Fetch2's Error (com.tonyodev.fetch2).
package com.tonyodev.fetch2;

public enum Error {
    /** enqueue of a request whose id is still in the records */
    REQUEST_ALREADY_EXIST,
    /** the server answered with a non-2xx code */
    REQUEST_NOT_SUCCESSFUL,
    /** the connection or the file failed */
    UNKNOWN_IO_ERROR
}
