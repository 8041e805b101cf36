package com.ixdario.upnp;

/**
 * Feature object as exported by the native UPnP stack.
 * Its properties can be read with UPnPFeature.getStringValue().
 */
public class UPnPFeature {

	/**
	 * Keys 0 and 1 are the public contract of setStringValue and getStringValue; renumbering them
	 * changes which field a caller's key reaches.
	 */
	private static final int FEATURE_NAME = 0;
	private static final int FEATURE_OBJECT_ID = 1;
	
	private String mName= null;
	private String mObjectID = null;
	
	public UPnPFeature(){}

	public UPnPFeature(String name, String objectID)
	{
		mName = name;
		mObjectID = objectID;
	}

	/**
	 * Any key other than the two constants is ignored and both fields stay as they were.
	 */
	public void setStringValue(int key, String value)
	{
		switch(key) {
		case FEATURE_NAME :
		{
			mName= value;
			break;
		}
		case FEATURE_OBJECT_ID :
		{
			mObjectID = value;
			break;
		}
		default :
			break;
		}
	}
	
	/**
	 * 
	 * @param key : Key to be retrieved, either FEATURE_NAME (0) or FEATURE_OBJECT_ID (1).
	 * @return stringValue of the given key, or null for an unknown key.
	 */
	public String getStringValue(int key)
	{
		String value = null;
		switch(key) {
			
		case FEATURE_NAME :
		{
			value = mName;
			break;
		}
		case FEATURE_OBJECT_ID :
		{
			value = mObjectID;
			break;
		}
		default :
			break;
		}	
		
		return value;	
	}
}
