package com.torvetec.module.common;

/**
 * The common module; its class object guards the module's one-time set-up.
 */
public class CommonModule {
}
