// Stand-in for Fetch2's Func callback (com.tonyodev.fetch2core).
package com.tonyodev.fetch2core;

public interface Func<R> {
    void call(R result);
}
