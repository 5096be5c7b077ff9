/*
 * Serializable holders for the id and name of records, with subclasses for groups, events,
 * stations and flag bags, plus two helpers that match flag bags by id. Because they are
 * Serializable, objects such as a GroupCollection can travel as Intent extras. The helpers compare
 * only getId() and ignore every other field.
 */
package com.galvinia.flagbageasy.master.adapter;

import com.galvinia.flagbageasy.master.controller.DataController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class FlagBagAdapterData implements Serializable {
	public static class CustomObject implements Serializable {
		/**
		 * Changing this value makes previously serialized CustomObject data unreadable. The
		 * subclasses declare no UID of their own.
		 */
		private static final long serialVersionUID = 1L;
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * This is the object GroupListAdapter passes to ListActivity as the "KEY_GROUP" extra.
	 */
	public static class GroupCollection extends CustomObject {
		private int numOfFlagBag;

		public int getNumOfFlagBag() {
			return numOfFlagBag;
		}

		public void setNumOfFlagBag(int numOfFlagBag) {
			this.numOfFlagBag = numOfFlagBag;
		}
	}

	public static class EventCollection extends CustomObject {
		private int numOfStation;
		private Calendar eventDate;

		public int getNumOfStation() {
			return numOfStation;
		}

		public void setNumOfStation(int numOfStation) {
			this.numOfStation = numOfStation;
		}

		public Calendar getEventDate() {
			return eventDate;
		}

		public void setEventDate(Calendar eventDate) {
			this.eventDate = eventDate;
		}
	}

	/**
	 * A station carries its event's name and date so that selecting it can save the event detail
	 * again without the event record.
	 */
	public static class StationCollection extends CustomObject {
		private Calendar eventDate;
		private String eventName;

		public String getEventName() {
			return eventName;
		}

		public void setEventName(String eventName) {
			this.eventName = eventName;
		}

		public Calendar getEventDate() {
			return eventDate;
		}

		public void setEventDate(Calendar eventDate) {
			this.eventDate = eventDate;
		}
	}

	public static class FlagBag extends CustomObject {
		private String phone;
		private String flagBagNum;
		private boolean isCollectByOtherStation;
		private boolean isCollectForOtherStation;
		/**
		 * The group object and groupName are set independently, and neither setter updates the
		 * other.
		 */
		private GroupCollection group;
		private String groupName;
		private boolean modified;
		private DataController.ListType status;

		public DataController.ListType getStatus() {
			return status;
		}

		public void setStatus(DataController.ListType status) {
			this.status = status;
		}

		public boolean isModified() {
			return modified;
		}

		public void setModified(boolean modified) {
			this.modified = modified;
		}

		public GroupCollection getGroup() {
			return group;
		}

		public void setGroup(GroupCollection group) {
			this.group = group;
		}

		public String getGroupName() {
			return groupName;
		}

		public void setGroupName(String name) {
			this.groupName = name;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getFlagBagNum() {
			return flagBagNum;
		}

		public void setFlagBagNum(String flagBagNum) {

			this.flagBagNum = flagBagNum;
		}

		public boolean isCollectByOtherStation() {
			return isCollectByOtherStation;
		}

		public void setCollectByOtherStation(boolean isCollectByOtherStation) {
			this.isCollectByOtherStation = isCollectByOtherStation;
		}

		public boolean isCollectForOtherStation() {
			return isCollectForOtherStation;
		}

		public void setCollectForOtherStation(boolean isCollectForOtherStation) {
			this.isCollectForOtherStation = isCollectForOtherStation;
		}
	}

	/**
	 * Scans linearly and stops at the first element whose id equals flagBag's id. For example,
	 * with ids ["a","b"] and a target id "b", the result is true after two comparisons. The list,
	 * the target and each compared element's id must be non-null, or equals throws.
	 */
	public static boolean flagBagContains(ArrayList<FlagBag> list,
			FlagBag flagBag) {
		boolean found = false;
		for (FlagBag p : list) {
			if (p.getId().equals(flagBag.getId())) {
				found = true;
				break;
			}
		}

		return found;
	}

	/**
	 * Builds a new list and leaves the input unchanged. Every element with the matching id is
	 * dropped, not just the first. For example, ids [1,2,1] with a target of 1 give [2]. A null or
	 * empty input returns a new empty list.
	 */
	public static ArrayList<FlagBag> flagBagRemove(
			ArrayList<FlagBag> listFlagbag, FlagBag flagBagToRemove) {
		ArrayList<FlagBag> returnList = new ArrayList<FlagBagAdapterData.FlagBag>();
		if (listFlagbag == null || listFlagbag.size() == 0)
			return returnList;
		for (FlagBag flagBag : listFlagbag)
			if (!flagBag.getId().equals(flagBagToRemove.getId()))
				returnList.add(flagBag);

		return returnList;
	}

}
