/*
 * Routes OSD log messages to one SLF4J logger, each method fixing the level and prefixing a
 * bracketed subsystem tag (Layout, Registry, Builder, Render, Network, Font). The args pass
 * through unchanged, so {} placeholders in the message are filled by SLF4J after the tag is
 * attached. Layout and Registry offer debug, info, warn and error; the other subsystems offer only
 * some levels, so another level for them needs a new method.
 */
package com.meltanor.client.osd;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

/**
 * Logging helpers for the OSD system, prefixing each message with its subsystem tag.
 */
public final class OsdLogger {

    /**
     * One logger shared by all subsystems; the tag in each message is what tells them apart in the
     * output.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    private OsdLogger() {}

    public static void layoutDebug(String msg, Object... args) {
        // The tag is joined before formatting, so the string is built even when debug output is
        // disabled.
        LOGGER.debug("[OSD:Layout] " + msg, args);
    }

    public static void layoutInfo(String msg, Object... args) {
        LOGGER.info("[OSD:Layout] " + msg, args);
    }

    public static void layoutWarn(String msg, Object... args) {
        LOGGER.warn("[OSD:Layout] " + msg, args);
    }

    public static void layoutError(String msg, Object... args) {
        LOGGER.error("[OSD:Layout] " + msg, args);
    }

    public static void registryDebug(String msg, Object... args) {
        LOGGER.debug("[OSD:Registry] " + msg, args);
    }

    public static void registryInfo(String msg, Object... args) {
        LOGGER.info("[OSD:Registry] " + msg, args);
    }

    public static void registryWarn(String msg, Object... args) {
        LOGGER.warn("[OSD:Registry] " + msg, args);
    }

    public static void registryError(String msg, Object... args) {
        LOGGER.error("[OSD:Registry] " + msg, args);
    }

    public static void builderDebug(String msg, Object... args) {
        LOGGER.debug("[OSD:Builder] " + msg, args);
    }

    public static void builderInfo(String msg, Object... args) {
        LOGGER.info("[OSD:Builder] " + msg, args);
    }

    public static void builderWarn(String msg, Object... args) {
        LOGGER.warn("[OSD:Builder] " + msg, args);
    }

    public static void renderWarn(String msg, Object... args) {
        LOGGER.warn("[OSD:Render] " + msg, args);
    }

    public static void renderError(String msg, Object... args) {
        LOGGER.error("[OSD:Render] " + msg, args);
    }

    public static void networkInfo(String msg, Object... args) {
        LOGGER.info("[OSD:Network] " + msg, args);
    }

    public static void networkWarn(String msg, Object... args) {
        LOGGER.warn("[OSD:Network] " + msg, args);
    }

    public static void networkError(String msg, Object... args) {
        LOGGER.error("[OSD:Network] " + msg, args);
    }

    public static void fontInfo(String msg, Object... args) {
        LOGGER.info("[OSD:Font] " + msg, args);
    }

    public static void fontError(String msg, Object... args) {
        LOGGER.error("[OSD:Font] " + msg, args);
    }
}
