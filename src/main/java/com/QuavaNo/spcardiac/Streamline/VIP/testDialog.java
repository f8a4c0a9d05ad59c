/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.QuavaNo.spcardiac.Streamline.VIP;

public class testDialog {}
