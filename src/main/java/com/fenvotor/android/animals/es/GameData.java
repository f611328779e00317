/*
 * Sets up the Spanish edition of the base game data: the game and banner ids, ad links, the 72
 * animal names, resource ids for sounds and images, and the texts of PleaseScene.
 */
package com.fenvotor.android.animals.es;

import com.fenvotor.android.animals.PleaseScene;

public class GameData extends com.fenvotor.android.animals.GameData{
	 
   /**
    * Three entries: the request message, the accept label and the decline label. They are stored
    * in PleaseScene's static field, so the GameData built most recently decides what that scene
    * shows.
    */
   public static String[] please_txt = {
		 "Has descargado este juego gratis. Por favor, ayuda al desarrollador a ganar dinero para poder hacer juegos mejores. Tan solo tienes que ver un anuncio de vídeo que durará unos segundos. ¿Me ayudas?",
		 "¡Sí, claro!",
		 "No, lo siento"
   };
   
   /**
    * Holds exactly 72 names, which matches ANIMALS below. Adding or removing a name means changing
    * that count as well.
    */
   public final String[] animals_es = {
		 "GATO","PERRO","HAMSTER","OSO POLAR","CAMELLO","TORO","POLLITO","VACA","BURRO","CABRA","CABALLO","CERDO","CONEJO",
		 "OVEJA","PAVO","RATA","CANGREJO","OSO","PELÍCANO","BUITRE","CISNE","CIERVO","PALOMA","ÁGUILA","ESTRELLA DE MAR",
		 "ALCE","RATÓN","BÚHO","MAPACHE","MEDUSA","SERPIENTE","ARDILLA","CEBRA","PAPAGAYO","HIPOPÓTAMO","MONO","GORILA",
		 "ELEFANTE","JIRAFA","RINOCERONTE","COCODRILO","RENO","RANA","SAPO","FOCA","PINGÜINO","BALLENA","PEZ","GALLO",
		 "CANARIO","PERIQUITO","CONEJITO","LOBO","PULPO","OSO PANDA","PATO","CASTOR","MORSA","ORCA","CARIBÚ",
		 "GLOTÓN","FLAMENCO","LEMING","LEÓN","GUEPARDO","ANTÍLOPE","TIGRE","PANTERA","LEOPARDO","DELFÍN","TIBURÓN","TORTUGA"
   };
   
	public GameData(){
		game_id = 9;
		banner_id = 2;
		ad_fenvotor = "http://www.gamestudio.example/banners/banner_online_en.png";
		ad_url = "http://www.gamestudio.example/android/games_en.php";
		ANIMALS = 72;
		tx_animals = animals_es;
		
		// Only the first animal's sound id and drawable id are stored here.
		animal_sound_0 = R.raw.es_000;
		drawable_animal_0 = R.drawable.i_000;
		drawable_sign_0 = R.drawable.quizz;
		drawable_sign_1 = R.drawable.face_ok;
		drawable_sign_2 = R.drawable.face_ko;
		audio_no = R.raw.no_00;
		audio_yes = R.raw.yes_00;
		drawable_title = R.drawable.title;
		drawable_menu_button_practice = R.drawable.button_0;
		drawable_menu_button_game = R.drawable.button_1;
		drawable_clock = R.drawable.clock;
		DEMO = false;
		// Assigning this static field is a side effect of building GameData, so PleaseScene has no
		// texts until a GameData has been created.
		PleaseScene.txt = please_txt;
	}
}
