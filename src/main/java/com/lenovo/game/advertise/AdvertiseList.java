/*
 * Ordered, serializable collection of ad entries keyed by adId, matched ignoring case;
 * getAdvertiseItem reads it and the other methods change the list in place.
 */
package com.lenovo.game.advertise;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdvertiseList implements Serializable {
	
	public List<AdvertiseInfo> adlist = new ArrayList<AdvertiseInfo>();
	
	
	
	public void AddAdvertiseItem(AdvertiseInfo it) {
		if (adlist != null && it != null) {
			adlist.add(it);
		}
	}
	
	/**
	 * Removes only the first entry whose id matches and then stops, so any later duplicate stays.
	 */
	public void RemoveAdvertiseItem(String adId ){
		if (adlist != null && adlist.size() > 0) {
			for (int id = 0; id < adlist.size(); id++) {
				AdvertiseInfo oldit = adlist.get(id);
				if (oldit != null
						&& oldit.getAdId().compareToIgnoreCase(adId) == 0) {
					adlist.remove(id);
					return;
				}
			}
		}
	}
	
	public void UpdateAdvertiseItem(String adId,AdvertiseInfo it) {
		
		if (adlist != null && adlist.size() > 0) {
			for (int id = 0; id < adlist.size(); id++) {
				AdvertiseInfo oldit = adlist.get(id);
				if (oldit != null && 
						oldit.getAdId().compareToIgnoreCase(adId) == 0) {
					// The replacement is appended, so an updated entry moves to the end of the
					// list.
					adlist.remove(id);
					adlist.add(it);
					return;
				}
			}
			adlist.add(it);
		}
	}
	
	public AdvertiseInfo getAdvertiseItem(String AdvId ) {
		
		if (adlist != null && adlist.size() > 0) {
			for (AdvertiseInfo it : adlist) {
				// Entries with a null id are skipped; with no match or an empty list the result is
				// null.
				if (it != null && it.getAdId() != null
						&&  it.getAdId().compareToIgnoreCase(AdvId) == 0 ) {
					return it;
				}
			}
		}
		return null;
	}
	
	
	
	

}
