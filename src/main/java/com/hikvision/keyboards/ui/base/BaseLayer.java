/*
 * Empty abstract base type with no members or behavior of its own.
 */
package com.hikvision.keyboards.ui.base;

public abstract class BaseLayer {
}
