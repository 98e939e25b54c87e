/*
 * Stand-in for net.sourceforge.zbar.SymbolSet of the ZBar Android binding, whose native decoder no
 * package registry serves. Written from its caller (brcode/decode/ZBarDecoder).
 */
package net.sourceforge.zbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** The symbols of the last scan. */
public class SymbolSet implements Iterable<Symbol> {
    private final List<Symbol> symbols;

    SymbolSet(List<Symbol> symbols) {
        this.symbols = Collections.unmodifiableList(new ArrayList<>(symbols));
    }

    public boolean isEmpty() {
        return symbols.isEmpty();
    }

    @Override
    public Iterator<Symbol> iterator() {
        return symbols.iterator();
    }
}
