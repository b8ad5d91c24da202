/*
 * Returns the name listed for today's date in a text asset, whose file name comes from a string
 * resource, and caches that name for the rest of the calendar day.
 */
package com.zenvazo.android.ertimedisplay;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Saints {

	private Context mContext;
	private String saintDuJour;
	private String lastJour; 
	private String nomFichier;
	/**
	 * Produces day stamps such as "20240305"; lastJour holds the stamp of the last successful
	 * read.
	 */
	SimpleDateFormat saveFormat = new SimpleDateFormat("yyyyMMdd");
	
	public Saints() {
		this.mContext = ZenvaZoApp.getmContext();
		nomFichier=mContext.getResources().getString(R.string.fete);
		
	}
	
	public String getSaintDuJour() throws IOException{
		Calendar auj=Calendar.getInstance();
		//remplacer par comparaison date pour deporter a minuit
		if(!saveFormat.format(auj.getTime()).equals(lastJour)){
			SimpleDateFormat formatData = new SimpleDateFormat("dd/MM");
			// Builds the lookup key in day/month form, for example "05/03" for 5 March, which must
			// equal the first field of a line.
			String d=formatData.format(auj.getTime());
			// The asset is decoded as ISO-8859-1.
			Charset charset = Charset.forName("ISO-8859-1");
	        CharsetDecoder charsetDecoder=charset.newDecoder();
	        BufferedReader entree =new BufferedReader(new InputStreamReader(
	                mContext.getAssets().open(nomFichier),charsetDecoder));
			String uneLigne ;
	        while ((uneLigne = entree.readLine()) != null)
	        {
	                 //each line has fields separated by ;
	            String[] champs = uneLigne.split(";");
	            // The first matching line wins. If no line matches, saintDuJour keeps the value
	            // from the previous read, or null.
	            if(champs[0].equals(d)){
	                 saintDuJour=champs[1];
	                // Removes tabs at the start of the name.
	                saintDuJour=saintDuJour.replaceAll("^[\\t]*","");
	            	break;
	             }
	                
	         }
	        entree.close();
	        // The stamp is set only after a complete read, so an IOException leaves the cache
	        // stale and the next call reads the file again.
	        lastJour=saveFormat.format(auj.getTime());
	        return saintDuJour;
		}
		else {
			return saintDuJour;
		}
	}

}
