/*
 * Builds a vertical list with one row per permission name by asking PackageManager for each name's
 * PermissionInfo. getPermissionsView walks the names twice, so dangerous rows come first, and
 * getItemView fills each inflated row from the info or, when the system has none, from the name
 * itself.
 */
package com.alrolix.market.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolix.game.R;

/**
 * The list of an app's permissions: one row each, its label and description as the system gives
 * them (the bare name for a permission the system doesn't know); dangerous ones first, marked.
 */
public class AppSecurityPermissions {
	private final Context mContext;
	private final String[] mPermissions;

	/** extra: unused, every caller passes null. */
	public AppSecurityPermissions(Context context, String[] permissions, Object extra) {
		mContext = context;
		mPermissions = permissions;
	}

	public View getPermissionsView() {
		LinearLayout list = new LinearLayout(mContext);
		list.setOrientation(LinearLayout.VERTICAL);
		// A null array gives an empty list rather than failing.
		if (mPermissions == null) {
			return list;
		}
		// Pass 0 takes dangerous names, pass 1 the rest, so input order holds within each group; a
		// name given twice gets two rows.
		for (int pass = 0; pass < 2; pass++) {
			for (String name : mPermissions) {
				PermissionInfo info = getPermissionInfo(name);
				// Only the base level is compared, so extra flags outside the mask don't matter;
				// an unknown name with null info counts as not dangerous.
				boolean dangerous = info != null && (info.protectionLevel
						& PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
				if (dangerous == (pass == 0)) {
					list.addView(getItemView(name, info, dangerous));
				}
			}
		}
		return list;
	}

	private PermissionInfo getPermissionInfo(String name) {
		try {
			return mContext.getPackageManager().getPermissionInfo(name, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private View getItemView(String name, PermissionInfo info, boolean dangerous) {
		View item = LayoutInflater.from(mContext).inflate(R.layout.app_permission_item, null);
		PackageManager pm = mContext.getPackageManager();
		// Without info the label is the text after the last dot, e.g. a.b.FOO gives FOO; a name
		// without a dot gives index -1 + 1 = 0, the whole name.
		CharSequence label = info != null ? info.loadLabel(pm) : name.substring(name.lastIndexOf('.') + 1);
		CharSequence description = info != null ? info.loadDescription(pm) : null;
		TextView labelView = (TextView) item.findViewById(R.id.permission_group);
		labelView.setText(label);
		TextView descView = (TextView) item.findViewById(R.id.permission_list);
		descView.setText(description != null ? description : name);
		ImageView icon = (ImageView) item.findViewById(R.id.perm_icon);
		// INVISIBLE keeps the icon's space, so labels line up across rows.
		icon.setVisibility(dangerous ? View.VISIBLE : View.INVISIBLE);
		if (dangerous) {
			labelView.setTextColor(mContext.getResources().getColor(R.color.perms_dangerous_grp_color));
			descView.setTextColor(mContext.getResources().getColor(R.color.perms_dangerous_perm_color));
		}
		return item;
	}
}
