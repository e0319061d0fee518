/*
 * Stand-in for the native game (C++, Cocos2d-x), which is not part of this project: the other side
 * of the bridges' native methods, through the Shadow* classes beside this one. Each call is printed
 * on one line with its arguments and kept for whoever drives the game (the launcher, the tests).
 * A call that a bridge makes outside Cocos2dxGLSurfaceView.queueEvent, off the GL thread, is kept
 * in offGlThread too.
 */
package com.torvenia.nativegame;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NativeGame {
    /** Each call as "name(arg, arg)"; byte arrays as UTF-8 text. */
    public static final List<String> calls = new CopyOnWriteArrayList<String>();
    /** The calls made off the GL thread, which the engine doesn't expect. */
    public static final List<String> offGlThread = new CopyOnWriteArrayList<String>();
    /** The game's store features: feature id to price in cents, set by the driver. */
    public static final Map<Integer, Integer> featurePricesInCents = new LinkedHashMap<Integer, Integer>();

    static void call(String name, Object... args) {
        List<String> texts = new ArrayList<String>();
        for (Object arg : args) {
            texts.add(arg instanceof byte[] ? new String((byte[]) arg, StandardCharsets.UTF_8) : String.valueOf(arg));
        }
        String line = name + "(" + String.join(", ", texts) + ")";
        System.out.println("native game: " + line);
        calls.add(line);
        for (StackTraceElement frame : new Throwable().getStackTrace()) {
            if (frame.getClassName().equals("org.cocos2dx.lib.Cocos2dxGLSurfaceView") && frame.getMethodName().equals("queueEvent")) {
                return;
            }
        }
        offGlThread.add(line);
    }

    /** The calls that start with the given name and "(". */
    public static List<String> callsOf(String name) {
        List<String> found = new ArrayList<String>();
        for (String line : calls) {
            if (line.startsWith(name + "(")) {
                found.add(line);
            }
        }
        return found;
    }

    public static void reset() {
        calls.clear();
        offGlThread.clear();
        featurePricesInCents.clear();
    }
}
