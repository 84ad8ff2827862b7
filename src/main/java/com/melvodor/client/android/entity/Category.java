package com.melvodor.client.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A search category; its keyword is what the search is run with. Parcelable, as the hot list is
 * read back with getParcelableArrayListExtra.
 */
public class Category implements Parcelable {
	private String keyword;

	protected Category(Parcel in) {
		keyword = in.readString();
	}

	public static final Creator<Category> CREATOR = new Creator<Category>() {
		@Override
		public Category createFromParcel(Parcel in) {
			return new Category(in);
		}

		@Override
		public Category[] newArray(int size) {
			return new Category[size];
		}
	};

	public String getKeyword() {
		return keyword;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(keyword);
	}
}
