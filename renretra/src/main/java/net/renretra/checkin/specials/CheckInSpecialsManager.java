/*
 * Fetches one page of nearby check-in specials from the server and uses Gson to parse the Data
 * payload into CheckInSpecial objects.
 */
package net.renretra.checkin.specials;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;

import net.renretra.entities.checkin.specials.CheckInSpecial;
import net.renretra.entities.utilities.RenretraJson;
import net.renretra.tools.ServerConnection;

public class CheckInSpecialsManager {
	public Collection<CheckInSpecial> GetNearByCheckInSpecials(int pageIndex) throws Exception{
		// Page size is fixed at 10, so pageIndex 2 gives "nearbycheckinspecials?ps=10&pi=2".
		String url = "nearbycheckinspecials?ps=10&pi="+ pageIndex; 
    	RenretraJson jSon = new ServerConnection().GetRenretraJSONData(url, false);
    	
    	if (jSon.Status!=RenretraJson.JsonStatus.SUCCEED){
    		// Any status other than SUCCEED becomes an exception whose message is the Data text.
    		throw new Exception (jSon.Data);
    	}
    	
    	Gson gSon = new Gson();
    	Type collectionType = new  TypeToken<Collection<CheckInSpecial>>(){}.getType();
        return gSon.fromJson(jSon.Data, collectionType);
	}
}
