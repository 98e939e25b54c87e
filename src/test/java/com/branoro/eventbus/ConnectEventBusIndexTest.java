/*
 * Checks the EventBus index source against the compiled subscriber classes. The index file is read
 * as text with its line comments removed, and each SimpleSubscriberInfo entry is split into its
 * class name and handler list by the two patterns. Each class that loads gives two sets of
 * normalized signatures: one from the index text and one from reflection on its declared
 * @Subscribe methods. Any difference between the two sets is collected, so that one failure
 * reports every mismatched class.
 */
package com.branoro.eventbus;

import com.yonghui.zsyh.AppStart;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * ConnectEventBusIndex (J32) names classes that are not all built yet, so its source is read as text: each subscriber
 * class that the build holds must declare exactly the @Subscribe handlers its entry lists (EventBus resolves index
 * entries with getDeclaredMethod, and with the index it finds no other handler).
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectEventBusIndexTest {
    /**
     * Group 1 is the subscriber's source name and group 2 the handler array's body. DOTALL lets
     * the lazy body span lines, and it stops at the first closing "}));".
     */
    private static final Pattern SUBSCRIBER = Pattern.compile(
            "new SimpleSubscriberInfo\\(([\\w.]+)\\.class, \\w+, new SubscriberMethodInfo\\[\\] \\{(.*?)\\}\\)\\);", Pattern.DOTALL);
    /**
     * The thread mode is optional on its own, but priority and sticky appear only as a pair, in
     * groups 4 and 5.
     */
    private static final Pattern HANDLER = Pattern.compile(
            "new SubscriberMethodInfo\\(\"(\\w+)\", ([\\w.]+)\\.class(?:, ThreadMode\\.(\\w+))?(?:, (-?\\d+), (true|false))?\\)");

    @After
    public void tearDown() {
        AppStart.reset();
    }

    @Test
    public void builtSubscribersDeclareTheIndexedHandlers() throws Exception {
        // The path is relative, so it holds only when the working directory is the module root.
        // Stripping comments first keeps commented-out entries from matching.
        String index = new String(Files.readAllBytes(new File("src/main/java/com/branoro/eventbus/ConnectEventBusIndex.java").toPath()),
                StandardCharsets.UTF_8).replaceAll("(?m)^\\s*//.*$", "");
        List<String> mismatches = new ArrayList<>();
        Set<String> checked = new TreeSet<>();
        Matcher subscriber = SUBSCRIBER.matcher(index);
        while (subscriber.find()) {
            Class<?> type = load(subscriber.group(1));
            if (type == null) continue; // not built yet
            checked.add(type.getSimpleName());
            Set<String> listed = new TreeSet<>();
            Matcher handler = HANDLER.matcher(subscriber.group(2));
            while (handler.find()) {
                // Omitted parts get EventBus's defaults, so an entry with only "onEvent" and
                // Foo.class gives "onEvent(Foo) POSTING priority=0 sticky=false", the same form as
                // the reflected line.
                listed.add(handler.group(1) + "(" + handler.group(2) + ") " + (handler.group(3) == null ? "POSTING" : handler.group(3))
                        + " priority=" + (handler.group(4) == null ? "0" : handler.group(4))
                        + " sticky=" + (handler.group(5) == null ? "false" : handler.group(5)));
            }
            Set<String> declared = new TreeSet<>();
            for (Method method : type.getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null || method.isBridge() || method.isSynthetic()) continue;
                // '$' becomes '.' so nested event types match the index's source spelling.
                declared.add(method.getName() + "(" + method.getParameterTypes()[0].getName().replace('$', '.') + ") "
                        + subscribe.threadMode() + " priority=" + subscribe.priority() + " sticky=" + subscribe.sticky());
            }
            if (!listed.equals(declared)) {
                Set<String> missing = new TreeSet<>(listed);
                missing.removeAll(declared);
                Set<String> extra = new TreeSet<>(declared);
                extra.removeAll(listed);
                mismatches.add(type.getName() + ": missing " + missing + ", not in the index " + extra);
            }
        }
        // Requiring two known classes stops the test passing with nothing checked when the
        // patterns match nothing.
        assertTrue(checked.toString(), checked.contains("HomeFragment") && checked.contains("ConnectApplication"));
        assertEquals(String.join("\n", mismatches), 0, mismatches.size());
    }

    /** The class of a source name (nested classes written with dots), or null when the build does not hold it. */
    private static Class<?> load(String name) {
        // On each failure the last dot becomes '$', for example a.Outer.Inner becomes
        // a.Outer$Inner. Once no dot remains, the result is null. Passing false to forName means
        // static initializers never run.
        for (String candidate = name; candidate.indexOf('.') >= 0; ) {
            try {
                return Class.forName(candidate, false, ConnectEventBusIndexTest.class.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                int dot = candidate.lastIndexOf('.');
                candidate = candidate.substring(0, dot) + "$" + candidate.substring(dot + 1);
            }
        }
        return null;
    }
}
