/*
 * Push types for GCMListener, compared by ordinal: NONE 0, MSG 1, LIKE 2, COMMENT 3.
 */
package com.alvenor.swa3da.utils;

public enum Notifications {

	NONE, MSG, LIKE, COMMENT

}
