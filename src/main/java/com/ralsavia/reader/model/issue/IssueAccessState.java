package com.ralsavia.reader.model.issue;

import android.view.View;

import com.ralsavia.paperlitcore.R;

public enum IssueAccessState {

	/**
	 * Placeholder state: no local copy, empty label and an invisible but space-keeping control.
	 */
	NULL {
		
		@Override
		public boolean hasLocalCopy() {
			return false;
		}

		@Override
		public boolean isArchived() {
			return false;
		}

		@Override
		public int getLabelRes() {
			return R.string.empty;
		}

		@Override
		public int getVisibility() {
			return View.INVISIBLE;
		}
		
	},

	/**
	 * The issue is on sale and can be downloaded to the device.
	 */
	CONSUMABLE {
		@Override
		public boolean hasLocalCopy() {
			return false;
		}

		@Override
		public int getLabelRes() {
			return R.string.sp_download;
		}

		@Override
		public boolean isArchived() {
			return false;
		}

		@Override
		public int getVisibility() {
			return View.VISIBLE;
		}
	},
	
	/**
	 * The issue is on sale.
	 */
	FORSALE {
		@Override
		public boolean hasLocalCopy() {
			return false;
		}

		@Override
		public boolean isArchived() {
			return false;
		}

		@Override
		public int getLabelRes() {
			return R.string.sp_buy;
		}

		@Override
		public int getVisibility() {
			return View.VISIBLE;
		}
	},

	/**
	 * The issue can be downloaded to the device.
	 */
	DOWNLOADABLE {
		
		// Marked as having a local copy though not yet archived, unlike CONSUMABLE.
		@Override
		public boolean hasLocalCopy() {
			return true;
		}

		@Override
		public boolean isArchived() {
			return false;
		}

		@Override
		public int getLabelRes() {
			return R.string.sp_download;
		}

		// GONE here and in ARCHIVED hides the action control and frees its space, while VISIBLE
		// states show a buy, download or login action.
		@Override
		public int getVisibility() {
			return View.GONE;
		}
		
	},

	/**
	 * The issue can be opened and read, locally
	 */
	ARCHIVED {
		@Override
		public boolean hasLocalCopy() {
			return true;
		}

		@Override
		public int getLabelRes() {
			return R.string.sp_read;
		}

		@Override
		public boolean isArchived() {
			return true;
		}

		@Override
		public int getVisibility() {
			return View.GONE;
		}
	},
	
	/**
	 * State in which a user must sign in to the application in order to obtain
	 * access rights to the content.
	 */
	FORSSOLOGIN {
		
		@Override
		public boolean hasLocalCopy() {
			return false;
		}

		@Override
		public boolean isArchived() {
			return false;
		}

		@Override
		public int getLabelRes() {
			return R.string.sp_login_button;
		}

		@Override
		public int getVisibility() {
			return View.VISIBLE;
		}

	};
	
	/**
	 * Each state must answer these four; a new constant that leaves one out will not compile.
	 */
	public abstract boolean hasLocalCopy();
	
	public abstract boolean isArchived();
	
	public abstract int getLabelRes();
	
	public abstract int getVisibility();

}
