/*
 * Static settings plus one shared instance that holds resource ids and animal names for the
 * scenes. The constructor stores the newest object in `instance`. The scenes offset
 * `animal_sound_0` and `drawable_animal_0` by an animal index.
 */
package com.fenvotor.android.animals;

public class GameData {
	public static boolean DEMO = false;
	public static boolean ADS = false;           // MEDIATION
	public static short ANIMALS;
	public static int game_id;
	public static int banner_id = 0;
	public static String admobID = "YOUR_ADMOB_ID";
	
	public static String ad_fenvotor = null;
	public static String ad_url = null;
	

	public static GameData instance;

	public GameData(){
		instance = this;
	}

	public String[] tx_animals;
	public int[] snd_animals;
	public int drawable_menu_button_practice;
	public int drawable_menu_button_game;
	public int drawable_title;
	public int drawable_animal_0;
	public static int animal_sound_0;
	public int drawable_sign_0, drawable_sign_1, drawable_sign_2;
	public int audio_yes;
	public int audio_no;
	public int drawable_clock;
}
