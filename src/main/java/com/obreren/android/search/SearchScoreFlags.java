/*
 * Score bits, each a distinct power of two from 2^10 to 2^18, so any one flag outweighs all lower
 * flags together: 2^18 = 262144 exceeds 2^10 + ... + 2^17 = 261120.
 */
package com.obreren.android.search;

public class SearchScoreFlags {
	
	public static final int 
		NO_SCORE 						= 0x000000000;
		
		public static final int LOCAL_CONTACT 				= (int)Math.pow(2,18);
		public static final int EXACT_MATCH_ACCENTS 		= (int)Math.pow(2,17);
		public static final int EXACT_MATCH_NO_ACCENTS 		= (int)Math.pow(2,16);
		public static final int STARTS_WITH_ACCENTS 		= (int)Math.pow(2,15);
		public static final int STARTS_WITH_NO_ACCENTS 		= (int)Math.pow(2,14);
		public static final int FIRST_NAME_THEN_LAST_NAME 	= (int)Math.pow(2,13);
		public static final int FACEBOOK_FRIEND				= (int)Math.pow(2,12);
		public static final int FAVORITE 					= (int)Math.pow(2,11);
		public static final int ON_LULU 					= (int)Math.pow(2,10);
		

}
