package com.QuavaNo.spcardiac.Shared;

public class foodList {
}
