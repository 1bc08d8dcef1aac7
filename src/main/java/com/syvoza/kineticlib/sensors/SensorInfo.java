/*
 * Pairs a sensor label with the names of its value positions; getDimensionName throws
 * ArrayIndexOutOfBoundsException for a position outside that array.
 */
package com.syvoza.kineticlib.sensors;

public class SensorInfo
{
    private String mName;
    private String[] mDimensionNames;

    public SensorInfo(String name, String[] dimensionNames)
    {
        mName = name;
        mDimensionNames = dimensionNames;
    }

    public String getName()
    {
        return mName;
    }

    public String getDimensionName(int position)
    {
        return mDimensionNames[position];
    }

    public String[] getDimensionNames()
    {
        return mDimensionNames;
    }
}
