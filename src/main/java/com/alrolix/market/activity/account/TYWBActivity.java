/*
 * Declares an empty Activity subclass with no fields or behavior.
 */
package com.alrolix.market.activity.account;

import android.app.Activity;

public class TYWBActivity extends Activity 
{

}
