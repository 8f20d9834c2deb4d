/*
 * Supplies the game's user-facing text in English or Hungarian, looked up by integer ids. One
 * shared static language value, set from the device's default locale, steers every public getter.
 * A value of 2 picks the Hungarian table and any other value picks the English one. Each getter
 * hands the id to a pair of private switch tables, one per language, which must stay matched id
 * for id. Unknown ids mostly give an empty string, but the statistic tables fall back to a fixed
 * label. Call detectLanguage before fetching text, or the English default is used.
 */
package com.ralmeto.timtomtiagooblyne.util;

import android.content.Context;

import java.util.Locale;

/**
 * Holds only static members, so all callers share one language choice. Changing it changes the
 * text returned by every later lookup anywhere in the process.
 */
public class LocalizedText {
	
	// 1 = English, 2 = Hungarian
	public static int language = 1;
	
	/**
	 * The context argument is never read. The choice comes only from the JVM default locale, so it
	 * reflects the locale at the moment of the call and is not updated if that locale changes
	 * later.
	 */
	public static void detectLanguage(Context context){
		Locale locale = Locale.getDefault();
		// getLanguage returns the ISO 639 language code alone, without the country part. So "hu"
		// matches any Hungarian locale variant regardless of region.
		String lang = locale.getLanguage();
		// The compare ignores case, so "HU" is also treated as Hungarian. Every other language
		// code, including an empty one, goes to the else branch.
		if (lang.equalsIgnoreCase("hu")) {
			language = 2;
		}
		else {
			// English is set here explicitly, not just left alone. A second call after a locale
			// change back from Hungarian then resets the value, instead of keeping 2 from the
			// earlier call.
			language = 1;
		}
	}
	
	/**
	 * Ids run from 1 to 52 and are shared by both tables, so one id means the same message in
	 * either language. An id outside that range gives an empty string rather than an exception.
	 * Callers can't tell that apart from a real result.
	 */
	public static String getMessage(int message) {
		// The same dispatch shape appears in every public getter in this class. Only 2 is tested,
		// and default catches everything else, so English is the fallback for any unexpected
		// language value.
		switch (language) {
		case 2:
			return getHungarianMessage(message);
		default:
			return getEnglishMessage(message);
		}
	}

	/*****************  ÜZENETEK  ***************************/
	
	private static String getHungarianMessage(int message){
		// Starts as an empty string, so an id with no case falls through the default branch and
		// returns "" unchanged.
		String text = "";
		switch (message) {
		case 1:
			text = "szint";
			break;
		case 2:
			text = "város"; 
			break;
		case 3: 
			text = "Recept a gyárhoz";
			break;
		case 4 :
			text = "Ehhez nincs elegendő aranyad! Vásárolj most!";
			break;
		case 5:
			text = "Éhes a sárga gooblyne!";
			break;
		case 6:
			text = "Fogj meg egy kekszet és húzd rá!";
			break;
		case 7: 
			// Ids 7 and 8 are the two halves of one sentence, split across two strings. They are
			// presumably drawn as separate lines, so editing one may need the matching edit in the
			// other, in both languages.
			text = "Ha nem sikerült kijutnod egy városból,";
			break;
		case 8:
			text = "használd a SKIP gombot!";
			break;
		case 9:
			text = "Hangerő";
			break;
		case 10:
			text = "A játék hangerejének beállítása";
			break;
		case 11: 
			text = "Hangok";
			break;
		case 12: 
			text = "Zene";
			break;
		case 13:
			text = "A háttérben szóló zene hangerejének beállítása";
			break;
		case 14:
			text = "Weblapok";
			break;
		case 15:
			text = "Tim Tom Tia élő háttérkép";
			break;
		case 16:
			text = "Tim Tom Tia Time óra widget";
			break;
		case 17: 
			text = "Beállítások";
			break;
		case 18:
			text = "Rezgés";
			break;
		case 19:
			text = "Az eszköz rezeghet a játék egyes funkcióinál.";
			break;
		case 20:
			text = "Az eszköz nem rezeghet játék közben.";
			break;
		case 21:
			text = "Ez az eszköz nem képes rezgésre.";
			break;
		case 22:
			// Holds a %s placeholder, so the caller must run it through a formatter such as
			// String.format with the level value. Printing it raw would show the literal %s.
			text = "Elérhető: %s. szint";
			break;
		case 23:
			text = "Nincs Valentin nap :)";
			break;
		case 24:
			text = "Boldog Valentin napot!";
			break;
		case 25:
			text = "Kígyó";
			break;
		case 26:
			// Matches ids 27 and 28 joined by a space. Keep all three in agreement when rewording
			// any of them.
			text = "Nincs internet kapcsolat! Kérjük kapcsolja be!";
			break;	
		case 27:
			text = "Nincs internet kapcsolat!";
			break;	
		case 28:
			text = "Kérjük kapcsolja be!";
			break;
		case 29:
			text = "Nézd meg a videót: Gooblyne";
			break;
			
		case 30: 
			text = "Névjegy";
			break;
		case 31: 
			text = "Egyéb";
			break;
		case 32:
			text = "Alkalmazások";
			break;
			
		case 33: 
			// Ids 33 to 35 are the amount labels. Ids 36 to 38 describe the same three amounts in
			// the same order, so 33 pairs with 36, 34 with 37 and 35 with 38.
			text = "100 arany";
			break;
		case 34:
			text = "500 arany";
			break;
		case 35: 
			text = "2000 arany"; 
			break;
		case 36: 
			text = "Ezt a tételt megvásárolva 100 db aranyhoz jutsz!";
			break;
		case 37:
			text = "Ezt a tételt megvásárolva 500 db aranyhoz jutsz!";
			break; 
		case 38: 
			text = "Ezt a tételt megvásárolva 2000 db aranyhoz jutsz!";
			break; 
		case 39:
			text = "Prémium verzió";
			break;
		case 40:
			text = "Reklámmentes változat.";
			break;
		case 41: 
			text = "megveszem >>>";
			break;
		case 42: 
			text = "megvásárolva";
			break;
		case 43: 
			text = "Hoppá";
			break;
		case 44: 
			text = "Sikertelen vásárlás!";
			break;
		case 45: 
			text = "Sikeres vásárlás!";
			break;
		case 46: 
			// Another %s placeholder, filled by the caller with the gold total. For example,
			// formatting it with 150 yields a sentence naming 150 gold.
			text = "Most összesen %s aranyad van.";
			break;
		case 47:
			text = "Reklámok kikapcsolása";
			break;
		case 48:
			text = "A prémium verzió megvásárlása után a játékban nem jelennek meg reklámok!";
			break;
		case 49:
			text = "Arany vásárlása";
			break;
		case 50: 
			text = "Így juthatsz leggyorsabban a játékban felhasználható aranyhoz!";
			break;
		case 51:
			text = "Adatlekérdezés folyamatban";
			break;
		case 52:
			text = "Kérjük pár másodperc múlva próbálja meg újra a vásárlást!";
			break;
		// The default branch leaves text as the initial empty string.
		default: 		
			break;
		}
		// There is a single return after the switch. Every case breaks so execution reaches it.
		return text;
	}	

	/**
	 * Mirrors getHungarianMessage with the same ids. A new id has to be added to both tables, or
	 * the other language shows an empty string for it.
	 */
	private static String getEnglishMessage(int message){
		String text = "";
		switch (message) {
		case 1:
			text = "level";
			break;
		case 2:
			text = "city"; 
			break;
		case 3: 
			text = "Recipe for the production";
			break;
		case 4 :
			text = "To do this, you do not have enough gold! Buy more gold now!";
			break;
		case 5:
			text = "The yellow gooblyne is hungry!";
			break;
		case 6:
			text = "Grab a biscuit and pull onto it!";
			break;
		case 7: 
			// The first half of the sentence completed by id 8, just as in the Hungarian table.
			text = "If you can not get out of a city,";
			break;
		case 8:
			text = "use the SKIP button!";
			break;
		case 9:
			text = "Volume";
			break;
		case 10:
			text = "The volume setting of the game";
			break;
		case 11: 
			text = "Sound";
			break;
		case 12: 
			text = "Music";
			break;
		case 13:
			text = "The volume setting of the background music";
			break;
		case 14:
			text = "Webpages";
			break;
		case 15:
			text = "Tim Tom Tia live wallpaper";
			break;
		case 16:
			text = "Tim Tom Tia Time clock widget";
			break;
		case 17: 
			text = "Settings";
			break;
		case 18:
			text = "Vibration";
			break;
		case 19:
			text = "The device can vibrates at certain functions in the game.";
			break;
		case 20:
			text = "The device cannot vibrates during the game.";
			break;
		case 21:
			text = "This device is not able to vibrate.";
			break;
		case 22:
			// Placeholder message. The caller supplies the level number through %s formatting
			// before display.
			text = "Available: %s. level";
			break;
		case 23:
			text = "Today is not Valentine's Day :)";
			break;
		case 24:
			text = "Happy Valentine's Day!";
			break;
		case 25:
			text = "Snake";
			break;
		case 26:
			text = "No internet connection! Please turn on!";
			break;	
		case 27:
			text = "No internet connection!";
			break;	
		case 28:
			text = "Please turn on!";
			break;
		case 29:
			text = "Watch the video: Gooblyne";
			break;
		case 30: 
			text = "About";
			break;
		case 31: 
			text = "Other";
			break;
		case 32:
			text = "Apps";
			break;
			
		case 33: 
			text = "100 gold";
			break;
		case 34:
			text = "500 gold";
			break;
		case 35: 
			text = "2000 gold"; 
			break;
		case 36: 
			text = "By purchasing this item you will get 100 pcs gold!";
			break;
		case 37:
			text = "By purchasing this item you will get 500 pcs gold!";
			break; 
		case 38: 
			text = "By purchasing this item you will get 2000 pcs gold!";
			break; 
		case 39:
			text = "Premium version";
			break;
		case 40:
			text = "Advertisement free and offline version.";
			break;
		case 41: 
			text = "buy >>>";
			break;
		case 42: 
			text = "purchased";
			break;
		case 43: 
			text = "Oops";
			break;
		case 44: 
			text = "Unsuccessful purchase!";
			break;
		case 45: 
			text = "Successful purchase!";
			break;
		case 46: 
			// The %s here is filled with the current gold count by the caller, as in the Hungarian
			// id 46.
			text = "Now you have %s golds.";
			break;
		case 47:
			text = "Turn off Ads";
			break;
		case 48:
			text = "After you purchased the premium version of the game the commercials doesn't appear!";
			break;
		case 49:
			text = "Buy more gold";
			break;
		case 50: 
			text = "This is the quickest way to get gold in the game!";
			break;
		case 51:
			text = "Data query in progress";
			break;
		case 52:
			text = "After a few seconds, please try again the purchase!";
			break;		
		// Unknown message ids return the empty string set at the top of the method.
		default: 		
			break;
		}
		return text;
	}

	/*****************  STATISZTIKA NEVEK  ***************************/
	
	public static String getStatisticName(int index) {
		// Statistic indexes 1 to 7 have their own labels. Every other int, including 0 and
		// negatives, gets the default label instead of an empty string. So a bad index still
		// produces text.
		switch (language) {
		case 2:
			return getHungarianStatisticName(index);
		default:
			return getEnglishStatisticName(index);
		}
	}
	
	
	/**
	 * The case for 1 is written after 7. Order in a switch has no effect on matching, so index 1
	 * still maps to its own label.
	 */
	private static String getHungarianStatisticName(int index){
		String text = "";
		switch (index) {
		case 2:
			text = "Városok";
			break;
		case 3:
			text = "Sikeres gyártások";
			break;
		case 4:
			text = "Sikeres varázslatok";
			break;
		case 5:
			text = "Gooblyne pusztítások";
			break;
		case 6:
			text = "Tojás sütések";
			break;
		case 7:
			text = "Teve léptetés";
			break;
		// Listed last among the explicit cases, but it is matched by value like the others.
		case 1:
			text = "Tojás törés";
			break;			
		// The catch-all branch: any index not listed above gets this label. It works as the label
		// for one statistic as well as the fallback for unknown indexes.
		default: 		
			text = "Dobások";
			break;
		}
		return text;
	}	

	/**
	 * Same index scheme as getHungarianStatisticName. Index 0, index 8 and any larger or negative
	 * value all return the default label.
	 */
	private static String getEnglishStatisticName(int index){
		String text = "";
		switch (index) {
		case 2:
			text = "Cities";
			break;
		case 3:
			text = "Successful productions";
			break;
		case 4:
			text = "Successful spells";
			break;
		case 5:
			text = "Gooblyne devastations";
			break;
		case 6:
			text = "Egg baking";
			break;
		case 7:
			text = "Camel shift";
			break;
		case 1:
			text = "Egg breakages";
			break;			
		// The fallback label for every unlisted index, in English.
		default: 		
			text = "Throws";
			break;
		}
		return text;
	}	
	
	
	/**********************  TÁRGYAK, FELIRATOK   ******/
	
	
	public static String getObjectName(int id) {
		// Object ids run from 1 to 132 in both tables. Any other id gives an empty string.
		switch (language) {
		case 2:
			return getHungarianObjectName(id);
		default:
			return getEnglishObjectName(id);
		}
	}
	
	private static String getHungarianObjectName(int id) {
		// Each case returns directly from inside its braces, so no break statements are needed. An
		// id with no case leaves the switch and reaches the empty-string return.
		switch (id) {
			case 1: { return "Tim"; }
			case 2: { return "Tom"; }
			case 3: { return "Tia"; }
			case 4: { return "Sovány sárga gooblyne"; }
			case 5: { return "Kövér sárga gooblyne"; }
			case 6: { return "Nagyon kövér sárga gooblyne"; }
			case 7: { return "Piros tojás"; }
			case 8: { return "Kőfal"; }
			case 9: { return "Piros gooblyne"; }
			case 10: { return "Sült tojás"; }
			case 11: { return "Zöld gooblyne"; }
			case 12: { return "Kék tojás"; }
			case 13: { return "Repedt kék tojás"; }
			case 14: { return "Kék gooblyne"; }
			case 15: { return "Fagyos gooblyne"; }
			case 16: { return "Banánfa"; }
			case 17: { return "Oxigén"; }
			case 18: { return "Hidrogén és oxigén keveréke"; }
			case 19: { return "Barna gooblyne"; }
			case 20: { return "Rózsaszín gooblyne"; }
			case 21: { return "Szénmonoxid"; }
			case 22: { return "Zöld tojás"; }
			case 23: { return "Szürke tojás"; }
			case 24: { return "Sárga tojás"; }
			case 25: { return "Rózsaszín tojás"; }
			case 26: { return "Fehér tojás"; }
			case 27: { return "Fekete tojás"; }
			case 28: { return "Üres tojáskeltető"; }
			case 29: { return "Kissé repedt fekete tojás"; }
			case 30: { return "Repedt fekete tojás"; }
			case 31: { return "Vasérc"; }
			case 32: { return "Gyár"; }
			case 33: { return "Szikla"; }
			case 34: { return "Repedt zöld tojás"; }
			case 35: { return "Vulkán"; }
			case 36: { return "Nátrium"; }
			case 37: { return "Pandora szelencéje"; }
			case 38: { return "Homok"; }
			case 39: { return "Föld"; }
			case 40: { return "Elvetett fűmag"; }
			case 41: { return "Kecske"; }
			case 42: { return "Sajtprés"; }
			case 43: { return "Egér"; }
			case 44: { return "Dzsinn"; }
			case 45: { return "Sült hús"; }
			case 46: { return "Elvetett virágmag"; }
			case 47: { return "Virág"; }
			case 48: { return "Malomkő"; }
			case 49: { return "Teleportáló"; }
			case 50: { return "Szabadtéri kemence"; }
			case 51: { return "Begyújtott kemence"; }
			case 52: { return "Szénnel töltött kemence"; }
			case 53: { return "Malac"; }
			case 54: { return "Malacpersely"; }
			case 55: { return "Méhkas"; }
			case 56: { return "Mogyoróbokor"; }
			case 57: { return "Mogyoró"; }
			case 58: { return "Medve"; }
			case 59: { return "Csupasz majom"; }
			case 60: { return "Mókus"; }
			case 61: { return "Lézer"; }
			case 62: { return "Szarkofág"; }
			case 63: { return "Nyitott szarkofág"; }
			case 64: { return "Szkarabeusz"; }
			case 65: { return "Teli tojáskeltető"; }
			case 66: { return "Csibe"; }
			case 67: { return "Tyúk"; }
			case 68: { return "Szivárvány tojás"; }
			case 69: { return "Búza"; }
			case 70: { return "Szürke gooblyne"; }
			case 71: { return "Csíkos tojás"; }
			case 72: { return "Pöttyös tojás"; }
			case 73: { return "Lemerült elem"; }
			case 74: { return "Zseblámpa"; }
			case 75: { return "Kikapcsolt vízforraló"; }
			case 76: { return "Bekapcsolt vízforraló"; }
			case 77: { return "Kiszáradt banánfa"; }
			case 78: { return "Szövőszék"; }
			case 79: { return "Banánhéj"; }
			case 80: { return "Aranybánya"; }
			case 81: { return "Zárt márvány láda"; }
			case 82: { return "Nyitott márvány láda"; }
			case 83: { return "Zárt kagyló"; }
			case 84: { return "Nyitott kagyló"; }
			case 85: { return "Piros-kék tojás"; }
			case 86: { return "Varázstojás"; }
			case 87: { return "Záptojás"; }
			case 88: { return "Romlott sült tojás"; }
			case 89: { return "Kék csíkos tojás"; }
			case 90: { return "Fekete gooblyne"; }
			case 91: { return "Színes tojás"; }
			case 92: { return "Ajándékdoboz"; }
			case 93: { return "Szobor szellem"; }
			case 94: { return "Strucctojás"; }
			case 95: { return "Strucc fióka"; }
			case 96: { return "Strucc"; }
			case 97: { return "Háromszínű tojás"; }
			case 98: { return "Aranyrúd"; }
			case 99: { return "Leeresztett lufi"; }
			case 100: { return "Ezüstbánya"; }
			case 101: { return "Ezüstrúd"; }
			case 102: { return "Lufiárus"; }
			// Ids 103 and 104 share one name, so the name alone can't tell the two objects apart.
			case 103: { return "Múmia"; }
			case 104: { return "Múmia"; }
			case 105: { return "Aranyműves szellem"; }
			case 106: { return "Varázsló szellem"; }
			case 107: { return "Bátor szellem"; }
			case 108: { return "Fehér szellem"; }
			case 109: { return "Fényérzékeny szellem"; }
			case 110: { return "Heper szelleme"; }
			case 111: { return "Sovány szellem"; }
			case 112: { return "Kövér szellem"; }
			case 113: { return "Kósza szellem"; }
			case 114: { return "Öreg szellem"; }
			case 115: { return "Pásztázó szellem"; }
			case 116: { return "Strázsa szellem"; }
			case 117: { return "Tudós szellem"; }
			case 118: { return "Szenilis tudós szellem"; }
			case 119: { return "Aiolosz szelleme"; }
			case 120: { return "Tell Vilmos szelleme"; }
			case 121: { return "Hód"; }
			case 122: { return "Teve"; }
			case 123: { return "Rudolf"; }
			case 124: { return "Szkarabeusz medál"; }
			case 125: { return "Cukorka automata"; }
			case 126: { return "Kígyócsapda"; }
			case 127: { return "Csapdába esett kígyó"; }
			case 128: { return "Nyílpuska"; }
			case 129: { return "Betöltött nyílpuska"; }
			case 130: { return "Alvó kígyó"; }
			case 131: { return "Egérlyuk"; }
			case 132: { return "Kígyófészek"; }
		}
		// Reached only for ids outside 1 to 132.
		return "";
	}
	
	/**
	 * Keeps the same id numbering as getHungarianObjectName, including the repeated name for 103
	 * and 104. A new object needs a case in both tables.
	 */
	private static String getEnglishObjectName(int id) {
		switch (id) {
			case 1: { return "Tim"; }
			case 2: { return "Tom"; }
			case 3: { return "Tia"; }
			case 4: { return "Slim yellow gooblyne"; }
			case 5: { return "Fat yellow gooblyne"; }
			case 6: { return "Very fat yellow gooblyne"; }
			case 7: { return "Red egg"; }
			case 8: { return "Wall"; }
			case 9: { return "Red gooblyne"; }
			case 10: { return "Fired egg"; }
			case 11: { return "Green gooblyne"; }
			case 12: { return "Blue egg"; }
			case 13: { return "Cracked blue egg"; }
			case 14: { return "Blue gooblyne"; }
			case 15: { return "Frosty gooblyne"; }
			case 16: { return "Banana tree"; }
			case 17: { return "Oxygen"; }
			case 18: { return "Mixture of hydrogen + oxygen"; }
			case 19: { return "Brown gooblyne"; }
			case 20: { return "Pink gooblyne"; }
			case 21: { return "Carbonmonoxide"; }
			case 22: { return "Green egg"; }
			case 23: { return "Gray egg"; }
			case 24: { return "Yellow egg"; }
			case 25: { return "Pink egg"; }
			case 26: { return "White egg"; }
			case 27: { return "Black egg"; }
			case 28: { return "Empty egg hatching"; }
			case 29: { return "Slightly cracked black egg"; }
			case 30: { return "Cracked black egg"; }
			case 31: { return "Iron stone"; }
			case 32: { return "Factory"; }
			case 33: { return "Rock"; }
			case 34: { return "Cracked green egg"; }
			case 35: { return "Volcano"; }
			case 36: { return "Natrium"; }
			case 37: { return "Pandora's box"; }
			case 38: { return "Sand"; }
			case 39: { return "Ground"; }
			case 40: { return "Sown grass seed"; }
			case 41: { return "Goat"; }
			case 42: { return "Cheese press"; }
			case 43: { return "Mouse"; }
			case 44: { return "Genie"; }
			case 45: { return "Roast meat"; }
			case 46: { return "Sown flower seed"; }
			case 47: { return "Flower"; }
			case 48: { return "Millstone"; }
			case 49: { return "Teleporter"; }
			case 50: { return "Outdoor furnace"; }
			case 51: { return "Ignited outdoor furnace"; }
			case 52: { return "Furnace filled with coal"; }
			case 53: { return "Pig"; }
			case 54: { return "Piggy Bank"; }
			case 55: { return "Beehive"; }
			case 56: { return "Hazel"; }
			case 57: { return "Peanut"; }
			case 58: { return "Bear"; }
			case 59: { return "Naked monkey"; }
			case 60: { return "Squirrel"; }
			case 61: { return "Laser"; }
			case 62: { return "Sarcophagus"; }
			case 63: { return "Opened Sarcophagus"; }
			case 64: { return "Scarab"; }
			case 65: { return "Full eggs hatching"; }
			case 66: { return "Chicken"; }
			case 67: { return "Hen"; }
			case 68: { return "Rainbow egg"; }
			case 69: { return "Wheat"; }
			case 70: { return "Gray gooblyne"; }
			case 71: { return "Stripped egg"; }
			case 72: { return "Spotted egg"; }
			case 73: { return "Discharged battery"; }
			case 74: { return "Flashlight"; }
			case 75: { return "Switched off kettle"; }
			case 76: { return "Switched on kettle"; }
			case 77: { return "Parched banana tree"; }
			case 78: { return "Loom"; }
			case 79: { return "Banana peel"; }
			case 80: { return "Gold mine"; }
			case 81: { return "Closed marble chest"; }
			case 82: { return "Opened marble chest"; }
			case 83: { return "Closed shell"; }
			case 84: { return "Opened shell"; }
			case 85: { return "Red-blue egg"; }
			case 86: { return "Magic egg"; }
			case 87: { return "Rotten egg"; }
			case 88: { return "Tainted fried egg"; }
			case 89: { return "Blue striped egg"; }
			case 90: { return "Black gooblyne"; }
			case 91: { return "Colorful egg"; }
			case 92: { return "Gift box"; }
			case 93: { return "Sculpture ghost"; }
			case 94: { return "Ostrich egg"; }
			case 95: { return "Ostrich chicks"; }
			case 96: { return "Ostrich"; }
			case 97: { return "Tricolor egg"; }
			case 98: { return "Gold bars"; }
			case 99: { return "Deflated balloons"; }
			case 100: { return "Silver mine"; }
			case 101: { return "Silver bars"; }
			case 102: { return "Balloon vendor"; }
			case 103: { return "Mummy"; }
			case 104: { return "Mummy"; }
			case 105: { return "Goldsmith ghost"; }
			case 106: { return "Wizard ghost"; }
			case 107: { return "Brave ghost"; }
			case 108: { return "White ghost"; }
			case 109: { return "Sensitized ghost"; }
			case 110: { return "Heper ghost"; }
			case 111: { return "Slim ghost"; }
			case 112: { return "Fat ghost"; }
			case 113: { return "Stray ghost"; }
			case 114: { return "Old ghost"; }
			case 115: { return "Scanning ghost"; }
			case 116: { return "Sentiel ghost"; }
			case 117: { return "Scientist ghost"; }
			case 118: { return "Senile scientist ghost"; }
			case 119: { return "Aiolosz ghost"; }
			case 120: { return "William Tell ghost"; }
			case 121: { return "Beaver"; }
			case 122: { return "Camel"; }
			case 123: { return "Rudolph"; }
			case 124: { return "Scarab pendant"; }
			case 125: { return "Candy machine"; }
			case 126: { return "Snake trap"; }
			case 127: { return "Trapped snake"; }
			case 128: { return "Crossbow"; }
			case 129: { return "Loaded crossbow"; }
			case 130: { return "Sleeping snake"; }
			case 131: { return "Mouse hole"; }
			case 132: { return "Snake nest"; }
		}
		// Unmatched ids, such as 0 or 133, end up here with an empty string.
		return "";
	}
	
	/**
	 * Flying object ids run from 1 to 16 and are numbered apart from the ids in getObjectName. The
	 * same number means different things in the two lookups.
	 */
	public static String getFlyingObjectName(int id) {
		switch (language) {
		case 2:
			return getHungarianFlyingObjectName(id);
		default:
			return getEnglishFlyingObjectName(id);
		}
	}
	
	/**
	 * Several ids share a name, as with 1 and 6, 2 and 7, 3 and 5, and 8 and 9. A name can't be
	 * turned back into a unique id.
	 */
	private static String getHungarianFlyingObjectName(int id) {
		switch (id) {
			case 1: { return "Felhő"; }
			case 2: { return "Klórgáz"; }
			case 3: { return "Méhike"; }
			case 4: { return "Replülő szellem 1"; }
			case 5: { return "Méhike"; }
			case 6: { return "Felhő"; }
			case 7: { return "Klórgáz"; }
			case 8: { return "Repülő Dzsinn"; }
			case 9: { return "Repülő Dzsinn"; }
			case 10: { return "Replülő szellem 2"; }
			case 11: { return "Kék lufi"; }
			case 12: { return "Lila lufi"; }
			case 13: { return "Piros lufi"; }
			case 14: { return "Sárga lufi"; }
			case 15: { return "Zöld lufi"; }
			case 16: { return "Nyílvessző"; }
		}
		// Any id outside 1 to 16 returns the empty string.
		return "";
	}
	
	/**
	 * Same ids and the same repeated names as the Hungarian table, so both tables map 1 to 16 in
	 * step.
	 */
	private static String getEnglishFlyingObjectName(int id) {
		switch (id) {
			case 1: { return "Clould"; }
			case 2: { return "Chlorine"; }
			case 3: { return "Bee"; }
			case 4: { return "Flying Ghost 1"; }
			case 5: { return "Bee"; }
			case 6: { return "Clould"; }
			case 7: { return "Chlorine"; }
			case 8: { return "Flying Genie"; }
			case 9: { return "Flying Genie"; }
			case 10: { return "Flying Ghost 2"; }
			case 11: { return "Blue ballon"; }
			case 12: { return "Purple ballon"; }
			case 13: { return "Red ballon"; }
			case 14: { return "Yellow ballon"; }
			case 15: { return "Green ballon"; }
			case 16: { return "Arrow"; }
		}
		return "";
	}
	
	/**
	 * Only ids 1, 20, 35, 37, 110 and 113 have a hint. Every other id returns an empty string,
	 * which a caller can test to decide whether to show a hint. These ids line up with object
	 * names in getObjectName, for example 37 is Pandora's box there.
	 */
	public static String getHint(int id) {
		// Unlike the other getters, this one stores the result in a local first and returns it
		// after the switch. The outcome is the same.
		String text = "";
		switch (language) {
		case 2:
			text = getHungarianHint(id);
			break;
		default:
			text = getEnglishHint(id);
			break;
		}
		return text;
	}
	
	
	/**
	 * Only the six listed ids produce text. For example, 35 (a volcano in the object table) gets
	 * the chlorine-gas line, and 2 gets "".
	 */
	private static String getHungarianHint(int index) {
		String text = "";
		switch (index) {
		case 1:
			text = "Segíts neki kijutni a városból!";
			break;
		case 20:
			text = "Kedvenc étele a sült tojás.";
			break;
		case 35:
			text = "Néha klórgáz tör ki belőle.";   
			break;
		case 37:
			text = "Jobb, ha nem nyitod ki!";
			break;
		// 110 is the same id as the Heper ghost entry in the object-name tables, so this hint goes
		// with that object.
		case 110:
			text = "Már 1000 éve nem ivott semmit!";
			break;
		case 113:
			text = "Nem szereti a hideget!";
			break;
		// Ids without a hint keep the empty initial value.
		default: 		
			break;
		}
		return text;
	}	

	/**
	 * Must hold exactly the same six keys as getHungarianHint, so that a hint exists in both
	 * languages or in neither.
	 */
	private static String getEnglishHint(int index) {
		String text = "";
		switch (index) {
		case 1:
			text = "Help him to get out of town!";  
			break;
		case 20:
			text = "His favorite food is the fired egg.";
			break;
		case 35:
			text = "Sometimes chlorine gas gushing out of it.";   
			break;
		case 37:
			text = "Better if you not open it";
			break;
		case 110:
			text = "He not drank anything since 1000 years!";
			break;
		case 113:
			text = "He does not like the cold!";
			break;
		default: 		
			break;
		}
		return text;
	}	
	
	/**
	 * Item indexes start at 0, unlike object and flying-object ids, which start at 1. Valid
	 * indexes run from 0 to 65, and anything else returns an empty string.
	 */
	public static String getItemName(int index) {
		switch (language) {
		case 2:
			return getHungarianItemName(index);
		default:
			return getEnglishItemName(index);
		}
	}
	
	/**
	 * Uses the break-and-single-return form. An unknown index keeps the empty string.
	 */
	private static String getHungarianItemName(int index) {
		String text = "";
		switch (index) {
		// Index 0 is a real item here, so a caller can't use 0 to mean "no item" in this lookup.
		case 0:
			text = "Keksz";
			break;
		case 1:
			text = "Csoki";
			break;
		case 2:
			text = "Chilli paprika";
			break;
		case 3:
			text = "Banán";
			break;
		case 4:
			text = "Tűz";
			break;
		case 5:
			text = "Víz";
			break;
		case 6:
			text = "Kavics";
			break;
		case 7:
			text = "Jég";
			break;
		case 8:
			text = "Bomba";
			break;
		case 9:
			text = "Hidrogén bomba";
			break;
		case 10:
			text = "Dinamit";
			break;
		case 11:
			text = "Vírus";
			break;
		case 12:
			text = "Energia";
			break;
		case 13:
			text = "Lézer";
			break;
		case 14:
			text = "Hidrogén";
			break;
		case 15:
			text = "Klór";
			break;
		case 16:
			text = "Szén";
			break;
		case 17:
			text = "Vas";
			break;
		case 18:
			text = "Üres üveg";
			break;
		case 19:
			text = "Gyógyszer";
			break;
		case 20:
			text = "Méz";
			break;
		case 21:
			text = "Tej";
			break;
		case 22:
			text = "Fűmag";
			break;
		case 23:
			text = "Virágmag";
			break;
		case 24:
			text = "Fű";
			break;
		case 25:
			text = "Gyógynövény";
			break;
		case 26:
			text = "Só";
			break;
		case 27:
			text = "Liszt";
			break;
		case 28:
			text = "Sajt";
			break;
		case 29:
			text = "Sonka";
			break;
		case 30:
			text = "Búza";
			break;
		case 31:
			text = "Nyers tészta";
			break;
		case 32:
			text = "Kenyér";
			break;
		case 33:
			text = "Sós mogyoró";
			break;
		case 34:
			text = "Félkész pizza";
			break;
		case 35:
			text = "Pizza";
			break;
		case 36:
			text = "Teleportáló";
			break;
		case 37:
			text = "Szkarabeusz medál";
			break;
		case 38:
			text = "Tojás";
			break;
		case 39:
			text = "Strucctojás";
			break;
		case 40:
			text = "Elem";
			break;
		case 41:
			text = "Forró víz";
			break;
		case 42:
			text = "Tea filter";
			break;
		case 43:
			text = "Jeges tea";
			break;
		case 44:
			text = "Citrom";
			break;
		case 45:
			text = "Színes fonalak";
			break;
		case 46:
			text = "Repülő szőnyeg";
			break;
		case 47:
			text = "Gyöngy";
			break;
		case 48:
			text = "Szív";
			break;
		case 49:
			text = "Muffin";
			break;
		case 50:
			text = "Fejsze";
			break;
		case 51:
			text = "Ásó";
			break;
		case 52:
			text = "Csákány";
			break;
		case 53:
			text = "Kalapács";
			break;
		case 54:
			text = "Aranyhal";
			break;
		case 55:
			text = "Ezüstpénz";
			break;
		case 56:
			text = "Nyílvessző";
			break;
		case 57:
			text = "Farakás";
			break;
		case 58: 
			text = "Hélium palack";
			break;
		case 59: 
			text = "Cukorka";
			break;
		case 60:
			text = "Sárga alma";
			break;
		case 61:
			text = "Piros alma";
			break;
		case 62:
			text = "Kígyó csapda";
			break;
		case 63:
			text = "Kígyó méreg";
			break;
		case 64:
			text = "Kígyóbűvölő síp";
			break;
		case 65:
			text = "Varázspálca";
			break;
		// An index outside 0 to 65 leaves text empty.
		default: 
			break;
		}
		return text;
	}
	
	/**
	 * Same 0 to 65 numbering as getHungarianItemName. Adding an item means adding a case in both
	 * tables, at the same index.
	 */
	private static String getEnglishItemName(int index) {
		String text = "";
		switch (index) {
		case 0:
			text = "Biscuit";
			break;
		case 1:
			text = "Chocolate";
			break;
		case 2:
			text = "Chilli";
			break;
		case 3:
			text = "Banana";
			break;
		case 4:
			text = "Fire";
			break;
		case 5:
			text = "Water";
			break;
		case 6:
			text = "Gravel";
			break;
		case 7:
			text = "Ice";
			break;
		case 8:
			text = "Bomb";
			break;
		case 9:
			text = "Hydrogen bomb";
			break;
		case 10:
			text = "Dynamite";
			break;
		case 11:
			text = "Virus";
			break;
		case 12:
			text = "Energy";
			break;
		case 13:
			text = "Laser";
			break;
		case 14:
			text = "Hydrogen";
			break;
		case 15:
			text = "Chlorine";
			break;
		case 16:
			text = "Carbon";
			break;
		case 17:
			text = "Iron";
			break;
		case 18:
			text = "Empty glass";
			break;
		case 19:
			text = "Medicament";
			break;
		case 20:
			text = "Honey";
			break;
		case 21:
			text = "Milk";
			break;
		case 22:
			text = "Grass seed";
			break;
		case 23:
			text = "Flower seed";
			break;
		case 24:
			text = "Grass";
			break;
		case 25:
			text = "Herbal";
			break;
		case 26:
			text = "Salt";
			break;
		case 27:
			text = "Flour";
			break;
		case 28:
			text = "Cheese";
			break;
		case 29:
			text = "Ham";
			break;
		case 30:
			text = "Wheat";
			break;
		case 31:
			text = "Raw pasta";
			break;
		case 32:
			text = "Bread";
			break;
		case 33:
			text = "Salted peanuts";
			break;
		case 34:
			text = "Semi finished pizza";
			break;
		case 35:
			text = "Pizza";
			break;
		case 36:
			text = "Teleporter";
			break;
		case 37:
			text = "Scarab pendant";
			break;
		case 38:
			text = "Egg";
			break;
		case 39:
			text = "Ostrich egg";
			break;
		case 40:
			text = "Battery";
			break;
		case 41:
			text = "Hot water";
			break;
		case 42:
			text = "Teabag";
			break;
		case 43:
			text = "Ice tea";
			break;
		case 44:
			text = "Lemon";
			break;
		case 45:
			text = "Colorful yarn";
			break;
		case 46:
			text = "Flying carpet";
			break;
		case 47:
			text = "Pearl";
			break;
		case 48:
			text = "Heart";
			break;
		case 49:
			text = "Muffin";
			break;
		case 50:
			text = "Axe";
			break;
		case 51:
			text = "Spade";
			break;
		case 52:
			text = "Pickaxe";
			break;
		case 53:
			text = "Hammer";
			break;
		case 54:
			text = "Goldfish";
			break;
		case 55:
			text = "Silver coins";
			break;
		case 56:
			text = "Arrow";
			break;
		case 57:
			text = "Wood pile";
			break;
		case 58: 
			text = "Helium bottle";
			break;
		case 59: 
			text = "Candy";
			break;
		case 60:
			text = "Yellow apple";
			break;
		case 61:
			text = "Red apple";
			break;
		case 62:
			text = "Snake trap";
			break;
		case 63:
			text = "Snake venom";
			break;
		case 64:
			text = "Snake charmer whistle";
			break;
		case 65:
			text = "Magic wand";
			break;
		// For example, index 66 or -1 matches no case and returns "".
		default: 
			break;
		}
		return text;
	}
	
	
}
