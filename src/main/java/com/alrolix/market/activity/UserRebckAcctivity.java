/*
 * Declares an empty Activity subclass that keeps all default Activity behaviour.
 */
package com.alrolix.market.activity;

import android.app.Activity;

public class UserRebckAcctivity extends Activity {
}
