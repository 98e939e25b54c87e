/*
 * Builds once, when the class loads, a fixed list of emoji for the consecutive code points 0x1F600
 * to 0x1F644.
 */
package com.drarezo.sticker.emojicon;

import com.drarezo.sticker.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The picker's built-in emoji tab: the Unicode faces U+1F600 to U+1F644. */
public final class Normal {
    public static final List<Emojicon> DATA;

    static {
        List<Emojicon> data = new ArrayList<>();
        // Both ends are included: 0x1F644 − 0x1F600 + 1 = 69 entries.
        for (int codePoint = 0x1F600; codePoint <= 0x1F644; codePoint++) {
            data.add(Emojicon.fromCodePoint(codePoint));
        }
        DATA = Collections.unmodifiableList(data);
    }

    private Normal() {
    }
}
