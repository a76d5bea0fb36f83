/*
 * Kinds of touch a DeferredTouchEvent records: down, up or move.
 */
package com.pridaria.game2;

enum DeferredTouchEventType
{
	TouchDown,
	TouchUp,
	TouchMove
}
