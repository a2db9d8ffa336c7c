/*
 * Callback with one method that receives a version string.
 */
package com;

public interface UpdateInterface {  
    public void update(String version);  
}
