/*
 * Stand-in for the host program's iterator that holds resources until closed.
 */
package branobex.tools;

import java.util.Iterator;

public interface CloseableIterator<T> extends Iterator<T> {
    void close();
}
