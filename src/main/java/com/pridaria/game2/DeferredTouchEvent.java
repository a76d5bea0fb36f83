/*
 * Plain holder for one touch sample: its kind, pointer id, x and y position, and time, all set by
 * the constructor.
 */
package com.pridaria.game2;

class DeferredTouchEvent
{
	public DeferredTouchEventType _type;
    public int _id;
    public float _x;
    public float _y;
    public long _time;
    
    DeferredTouchEvent(DeferredTouchEventType type, int id, float x, float y, long time)
    {
    	_type = type;
		_id = id;
		_x = x;
		_y = y;
		_time = time;
    }
}
