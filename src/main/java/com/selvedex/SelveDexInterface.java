/*
 * Empty type stored by SelveDex through setInterfaceObj.
 */
package com.selvedex;

public interface SelveDexInterface
{
    
}
