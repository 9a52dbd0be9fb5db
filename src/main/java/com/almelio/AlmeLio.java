package com.almelio;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlmeLio {
    public static final String MOD_ID = "almelio";
    /**
     * Shared logger named after the mod id; the mod's classes log through it.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
}
