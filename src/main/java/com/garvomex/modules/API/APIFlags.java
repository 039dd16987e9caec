package com.garvomex.modules.API;

// The APIFlags class is used to group together sending flags that may need to be copied
// in itself or put aside to send later.
public abstract class APIFlags {
    /**
     * Each index is one sending flag. APIManager reads and writes entries by index, so subclasses
     * fix the array length.
     */
    public boolean[] flags;
    
    // copies the flags
    public abstract APIFlags copy();
    
    // unsets (sets to false) passed in flags
    public abstract void unset(APIFlags packetFlags);
    
    // returns the flags that are active in this and not in the passed in APIFlags
    public abstract APIFlags activeDiff(APIFlags packetFlags);
}
