package com.cyvarix.next.util;

import com.cyvarix.next.config.BaseMarket;

public final class MarketFactory {

	private static BaseMarket mMarket;
	
	/**
	 * Order is priority. The first entry whose class loads and instantiates becomes the market.
	 */
	private static String[] mMarketClassName = 
		{
		"com.cyvarix.next.ct.CTMarket",
		"com.cyvarix.next.la.LAMarket",
		"com.cyvarix.next.hc.HCMarket",
		"com.cyvarix.next.bs.BSMarket",
		"com.cyvarix.next.os.OSMarket",
		"com.cyvarix.next.sfss.SFSSMarket",
		"com.cyvarix.next.amc.AMCMarket",
		"com.cyvarix.broadcast.ctnow.CTNOWMarket",
		"com.cyvarix.next.hrdp.HRDPMarket",
		"com.cyvarix.next.cb.CBMarket",
		"com.cyvarix.next.br.BRMarket",
		"com.cyvarix.next.cubs.CUBSMarket",
		"com.cyvarix.next.sox.SOXMarket",
		"com.cyvarix.next.ucfs.UCFSMarket",
		"com.cyvarix.next.hrv.HRVMarket",
		"com.cyvarix.next.husky.HUSKYMarket",
		"com.cyvarix.next.ctp.CTPMarket",
		"com.cyvarix.next.mido.MIDOMarket",
		"com.cyvarix.next.ss.SSMarket",
		"com.cyvarix.next.bo.BOMarket",
		"com.cyvarix.next.om.OMMarket",
		"com.cyvarix.next.mh.MHMarket",
		"com.cyvarix.next.lvr.LVRMarket",
		"com.cyvarix.next.mobiledataandstatelibtestharness.TESTMarket"
		};	


	/**
	 * Returns the market of the app: the first class in the list that
	 * can be loaded and instantiated. The result is cached.
	 * @return market generic class
	 */
	public static BaseMarket currentMarket(){


		// When no listed class loads, null is returned and not cached, so every call repeats the
		// search.
		if ( mMarket == null ){

			for (int loop=0; loop < mMarketClassName.length; loop++){

				try {

					// Only one market can be used as a base
					Class mMarketClass =  Class.forName( mMarketClassName[loop] );
					// The class needs an accessible no-argument constructor. Otherwise the
					// exception moves the loop on to the next name.
					mMarket = (BaseMarket)mMarketClass.newInstance();

					// if the instance for the class is not null. break the loop since the market is found. 
					if(mMarket != null){
						break;
					}

				} catch (IllegalAccessException e) {

					continue;

				} catch (InstantiationException e) {

					continue;
				} catch (ClassNotFoundException e) {

					continue;
				}



			}

		}

		return mMarket;

	}
}
