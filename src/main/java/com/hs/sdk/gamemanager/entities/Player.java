package com.hs.sdk.gamemanager.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A player of the game, on the device named by its unique id. Parcelable, so the game rooms can
 * hand the players list to the game in an intent.
 */
public class Player implements Parcelable {
	private String name;
	private String deviceUniqueId;
	/**
	 * Position of this player in the turn sequence, starting at 0.
	 */
	private int turnOrder;

	/**
	 * turnOrder starts at 0 here, so setTurnOrder must be called for every player. Otherwise they
	 * all share turn 0 and only the first is ever found.
	 */
	public Player(String name, String deviceUniqueId) {
		this.name = name;
		this.deviceUniqueId = deviceUniqueId;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them: name, device id, turn order. The
	 * two methods must change together.
	 */
	public Player(Parcel source) {
		this.name = source.readString();
		this.deviceUniqueId = source.readString();
		this.turnOrder = source.readInt();
	}

	public String getName() {
		return name;
	}

	public int getTurnOrder() {
		return turnOrder;
	}

	public void setTurnOrder(int turnOrder) {
		this.turnOrder = turnOrder;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.deviceUniqueId);
		dest.writeInt(this.turnOrder);
	}

	/**
	 * Android finds this by the field name CREATOR when unparcelling players from an intent.
	 */
	public static final Parcelable.Creator<Player> CREATOR = new Parcelable.Creator<Player>() {
		public Player[] newArray(int size) {
			return new Player[size];
		}

		public Player createFromParcel(Parcel source) {
			return new Player(source);
		}
	};
}
