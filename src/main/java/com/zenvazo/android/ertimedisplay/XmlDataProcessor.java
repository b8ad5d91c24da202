/*
 * Turns an XML widget description into one composited Bitmap, acting as a SAX handler. While
 * parsing, startElement fills three lists: draw actions (images, date text, saint text),
 * hour-specific font overrides, and curved-text path descriptions. Layer images are kept only
 * inside the tick element whose hour and minute equal the values given to the constructor. After
 * parsing ends, getFinalBitmap sorts the draw actions by level and paints them in that order onto
 * a canvas sized from the lowest-level image. It resolves font overrides, path descriptions and
 * the fuseau reference layer as it paints.
 */
package com.zenvazo.android.ertimedisplay;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlDataProcessor extends DefaultHandler {
	
	
	/**
	 * Only gates the Log calls; it has no effect on parsing or drawing.
	 */
	private boolean DEBUG = false;
	/**
	 * True from the start of the matching tick element until its end tag, and only then are layer
	 * elements turned into bitmaps.
	 */
	boolean startedTick;
	/**
	 * heure and minute are matched to the tick attributes by exact string equality, so "8" and
	 * "08" do not match; heure also selects HourFont overrides when rendering.
	 */
	private String heure;
	private String minute;
	private Saints mSaint;
	/**
	 * finalBitmap and canvas are created anew on every getFinalBitmap call.
	 */
	private Bitmap finalBitmap;
	private Canvas canvas;
	

	/**
	 * Filled during parsing in document order; getFinalBitmap sorts mlisteDrawAction in place by
	 * level.
	 */
	private List<DescPath> mlisteDescPath;
	private List<HourFont> mlisteHourFont;
	private List<DrawAction> mlisteDrawAction;

	private WidgetObject myWidget;
	/**
	 * Level string of the draw action whose position and rotation a fuseau image borrows; it is
	 * resolved only at render time, so that action may appear anywhere in the document.
	 */
	private String fuseauRefLayer;
	
	
	

	/**
	 * Only stores the inputs and creates empty lists; the instance must be passed to a SAX parse
	 * before getFinalBitmap is called.
	 */
	public XmlDataProcessor(WidgetObject myWidget, String heure, String minute) throws PackageManager.NameNotFoundException {
		if(DEBUG)
		Log.i(ZenvaZoConst.LOG_TAG,"DataProcessor()");
		this.heure=heure;
		this.minute=minute;
		
		
		this.myWidget=myWidget;

		mlisteDrawAction = new ArrayList<DrawAction>();
		mlisteDescPath = new ArrayList<DescPath>();
		mlisteHourFont =  new ArrayList<HourFont>();
		mSaint=new Saints();
		
	}

	
	
	/**
	 * Builds a text action whose text is the saint of the day; if that lookup throws IOException,
	 * texte stays null.
	 */
	void creatingSaint(Attributes attributes ){
		
		if(DEBUG)
			Log.i(ZenvaZoConst.LOG_TAG,"creatingSaint()");
		
		// On cree Lobjet Drawaction saint
		DrawAction drawAction = new DrawAction();
		
		// Le texte
		try {drawAction.texte = mSaint.getSaintDuJour();} 
		catch (IOException e) {
			e.printStackTrace();
		}
		
		drawAction.idPath = attributes.getValue(ZenvaZoConst.XML_CINTRAGE);
		String level = attributes.getValue(ZenvaZoConst.XML_LEVEL);
		// A level containing a dot is parsed as a float and any other as an int; both end up as a
		// float, so "2.5" gives 2.5 and "3" gives 3.0.
		if (level.contains("."))
			drawAction.level = Float.parseFloat(level);
		else drawAction.level = Integer.parseInt(level);
		
		drawAction.font = attributes.getValue(ZenvaZoConst.XML_FONT);
		drawAction.color = attributes.getValue(ZenvaZoConst.XML_COLOR);
		drawAction.size = Integer.parseInt(attributes.getValue(ZenvaZoConst.XML_SIZE));
				
		// L achargement des positions dans framework
		String sPosx = attributes.getValue(ZenvaZoConst.XML_POSX);
		String sPosy = attributes.getValue(ZenvaZoConst.XML_POSY);
		// A missing position leaves the field at 0, and a leading plus sign is stripped, so "+12"
		// gives 12.
		if (sPosx != null)
			drawAction.posX =Integer.parseInt(sPosx.replace("+", ""));
		if (sPosy != null)
			drawAction.posY =Integer.parseInt(sPosy.replace("+", ""));
		
		drawAction.data = ZenvaZoConst.XML_SAINTS; 
		
		// On ajoute le drawAction a la liste generale dans framework
		mlisteDrawAction.add(drawAction);
	}
	
	

	void creatingDateTexte(Attributes attributes ){
		
		if(DEBUG)
			Log.i(ZenvaZoConst.LOG_TAG,"creatingDateTexte()");
		
		DrawAction drawAction = new DrawAction();
		

		drawAction.idPath = attributes.getValue(ZenvaZoConst.XML_CINTRAGE);
		drawAction.font = attributes.getValue(ZenvaZoConst.XML_FONT);
		
		String level = attributes.getValue(ZenvaZoConst.XML_LEVEL);
		if (level.contains("."))
			drawAction.level = Float.parseFloat(level);
		else drawAction.level = Integer.parseInt(level);
		
		drawAction.color = attributes.getValue(ZenvaZoConst.XML_COLOR);
		drawAction.size = Integer.parseInt(attributes.getValue(ZenvaZoConst.XML_SIZE));
				
		// L achargement des positions dans framework
		String sPosx = attributes.getValue(ZenvaZoConst.XML_POSX);
		String sPosy = attributes.getValue(ZenvaZoConst.XML_POSY);
		if (sPosx != null)
			drawAction.posX =Integer.parseInt(sPosx.replace("+", ""));
		if (sPosy != null)
			drawAction.posY =Integer.parseInt(sPosy.replace("+", ""));
		
		// La rotation de la date
		drawAction.rotation = Integer.parseInt(attributes.getValue(ZenvaZoConst.XML_ROTATE));
		
		// Le texte
		String format = attributes.getValue(ZenvaZoConst.XML_DATE_FORMAT);
		// The element supplies its own date pattern, which is applied to the current time when the
		// element is parsed, not when it is drawn.
		SimpleDateFormat df =  new SimpleDateFormat(format);
		Calendar auj = Calendar.getInstance();
		
		drawAction.texte= df.format(auj.getTime()); 

		drawAction.data = ZenvaZoConst.XML_DATETEXTE;
		
		// On ajoute le drawAction a la liste generale dans framework
		mlisteDrawAction.add(drawAction);
	}
	

	/**
	 * Loads the image from the widget assets under mFolder; on IOException the layer stays null.
	 * The data argument is the element name and later selects the drawing branch.
	 */
	void  creatingBitmap(String data, Attributes attributes ){

		if(DEBUG)
			Log.i(ZenvaZoConst.LOG_TAG,"creatingBitmap()");
				
		//On cree lobjet a dessiner
		DrawAction drawAction= new DrawAction();
		
		//On charge le BITMAP dans le frameDrawAction du widget
		try (InputStream image = myWidget.mAsset.open(myWidget.mFolder + attributes.getValue(ZenvaZoConst.XML_IMAGE))) {drawAction.layer = BitmapFactory.decodeStream(image);} 
		catch (IOException e) {
			e.printStackTrace();
		}
		String level = attributes.getValue(ZenvaZoConst.XML_LEVEL);
		
		if (level.contains("."))
			drawAction.level = Float.parseFloat(level);
		else drawAction.level = Integer.parseInt(level);
		
		
		// A fuseau image ignores its rotate attribute and turns 30 degrees per unit of mFuseau, so
		// mFuseau 2 gives 60 degrees.
		if (data.equals(ZenvaZoConst.XML_FUSEAU))
			drawAction.rotation = myWidget.mFuseau * 30;
		else
			drawAction.rotation = Integer.parseInt(attributes.getValue(ZenvaZoConst.XML_ROTATE));
			
		String sPosx = attributes.getValue(ZenvaZoConst.XML_POSX);
		String sPosy = attributes.getValue(ZenvaZoConst.XML_POSY);
		
		if (sPosx != null)
			drawAction.posX =Integer.parseInt(sPosx.replace("+", ""));
		
		if (sPosy != null)
			drawAction.posY =Integer.parseInt(sPosy.replace("+", ""));
		
		drawAction.data=data;
		mlisteDrawAction.add(drawAction);
	}
	
	
	
	/**
	 * Values are kept as raw strings; size is parsed to an int only when an override is applied
	 * during rendering.
	 */
	void creatingListHourFont(Attributes attributes) {

		if(DEBUG)	Log.i(ZenvaZoConst.LOG_TAG,"creatingListFont()");
		
		HourFont hrFont= new HourFont();
		
				
		hrFont.heure=attributes.getValue(ZenvaZoConst.XML_HOUR);
		hrFont.data=attributes.getValue(ZenvaZoConst.XML_DATA);
		hrFont.size=attributes.getValue(ZenvaZoConst.XML_SIZE);
		hrFont.font=attributes.getValue(ZenvaZoConst.XML_FONT);
		hrFont.color=attributes.getValue(ZenvaZoConst.XML_COLOR);
		
		mlisteHourFont.add(hrFont);
	}
	
	
	/**
	 * Describes a curved text path: id links it to a text action's idPath, degre sets the curve
	 * depth relative to its length, and lgMax defaults to DEF_LGMAX.
	 */
	void creatingListDescPath(Attributes attributes) {

		if(DEBUG)	Log.i(ZenvaZoConst.LOG_TAG,"creatingListDescPath()");
		
		DescPath descPath= new DescPath();
		descPath.id=attributes.getValue(ZenvaZoConst.XML_ID);
		descPath.degre=Float.parseFloat(attributes.getValue(ZenvaZoConst.XML_HAUT));
		
		// On recupere si y a un lgmax, drawingPath
		
		String sMax = attributes.getValue(ZenvaZoConst.XML_MAXLENGTH);
		String sDraw = attributes.getValue(ZenvaZoConst.XML_DRAWPATH);
		
		
		// on initialise aux valeurs par defaut
		
		
		descPath.lgMax = ZenvaZoConst.DEF_LGMAX;
		if (sMax != null)
				descPath.lgMax = Integer.parseInt(sMax);
		
		descPath.drawingPath =false ;
		// The mere presence of the attribute enables drawing the guide path, whatever its value.
		if (sDraw != null)
			descPath.drawingPath =true;
		
		
		
		mlisteDescPath.add(descPath);
	}
	
	

	
	
	/**
	 * Returns the first override whose data and hour both match, or null when none does.
	 */
	HourFont searchHourFont(String data, String heure) {

		Iterator<HourFont> i=mlisteHourFont.iterator();
		HourFont hrFont;
		
		while (i.hasNext())	{
			hrFont=i.next();
			if (hrFont.data.equals(data) && hrFont.heure.equals(heure))
				return hrFont;
		}
		return null;
	}
	
	
	
	/**
	 * Returns the first description with the given id, or null.
	 */
	DescPath searchDescPath(String data) {

		Iterator<DescPath> i=mlisteDescPath.iterator();
		DescPath descPath;
		
		while (i.hasNext())	{
			descPath=i.next();
			if (descPath.id.equals(data))
				return descPath;
		}
		return null;
	}
	

	
	
	
	/**
	 * The branches are checked one after another on the same element name; the only early exit is
	 * a date element that does not match today.
	 */
	@Override
	public void startElement(String namespaceUri, String localName,  String qualifiedName, Attributes attributes) {

		//Retourne si pas la bonne date
		if (localName.equals(ZenvaZoConst.XML_DATE)) {
			Calendar auj = Calendar.getInstance();
			SimpleDateFormat formatData = new SimpleDateFormat(attributes.getValue(ZenvaZoConst.XML_DATE_FORMAT));
			String d = formatData.format(auj.getTime());
			
			// The date element is kept only when today, formatted with its own pattern, equals its
			// data attribute.
			if (! attributes.getValue(ZenvaZoConst.XML_DATA).equals(d))
			return;
			
			creatingBitmap(localName, attributes);
		}
		
		if (localName.equals(ZenvaZoConst.XML_FONT))	{
			creatingListHourFont(attributes); }

		if (localName.equals(ZenvaZoConst.XML_CINTRAGE))	{
			creatingListDescPath(attributes); }
		
		
		if (localName.equals(ZenvaZoConst.XML_FUSEAU))	{
			creatingBitmap(localName, attributes);
			// The fuseau image's layer attribute names the level of the action it follows when
			// drawn.
			fuseauRefLayer= attributes.getValue(ZenvaZoConst.XML_LAYER);
		}
		
		if (localName.equals(ZenvaZoConst.XML_DATETEXTE))	{
			creatingDateTexte(attributes); }

		if (localName.equals(ZenvaZoConst.XML_SAINTS))	{
			creatingSaint(attributes); }
		
		// On commence au tick correspondant a l'heure et la minute
		if (localName.equals(ZenvaZoConst.XML_TICK) && attributes.getValue(ZenvaZoConst.XML_HOUR).equals(heure) && attributes.getValue(ZenvaZoConst.XML_MINUTE).equals(minute) )	{
			startedTick = true; }



		if(startedTick)	{
				//On charge le BITMAP dans le framework du widget	
				if (localName.equals(ZenvaZoConst.XML_LAYER))
					{	creatingBitmap(localName, attributes);}
				return;
		}
	}
	
	
	@Override
	public void endElement(String uri, String localName, String qName)  throws SAXException {

		super.endElement(uri, localName, qName);
		// Only the closing tick element ends the window; other end tags leave it open.
		if (startedTick)	{
			if ( localName.equals(ZenvaZoConst.XML_TICK) )	{
				startedTick=false;
			}			
		}
	}

	
	

	/**
	 * Compares levels as floats, so "3" and "3.0" find the same action; the first match in the
	 * current list order is returned.
	 */
	DrawAction searchHeureDrawAction(String layer) {

		float fLayer=Float.parseFloat(layer);
		Iterator<DrawAction> i=mlisteDrawAction.iterator();
		DrawAction drawAction;
		
		while (i.hasNext())	{
			drawAction=i.next();
			if (drawAction.level==fLayer)
				return drawAction;			
		}
		return null;
	}

	
	
	
	 /**
	  * Must run after parsing. The lowest-level action must carry a bitmap because it sets the
	  * canvas size. Each action is drawn under its own save and restore, so translations and
	  * rotations never carry over to the next one.
	  */
	 public Bitmap getFinalBitmap(){
		 
			if(DEBUG)	Log.i(ZenvaZoConst.LOG_TAG,"getFinalBitmap()");

			// On tri les layers en fonction de leur ordre
			Collections.sort(mlisteDrawAction);

			// On cree la toile
			Bitmap firstLayer  = mlisteDrawAction.get(0).layer;
			finalBitmap = Bitmap.createBitmap(firstLayer.getWidth(), firstLayer.getHeight(), Bitmap.Config.ARGB_8888);
			//On cree le canvas
			canvas = new Canvas(finalBitmap);
			int posX,posY;
			DrawAction drawAction; 
			
				for (Iterator<DrawAction> i = mlisteDrawAction.iterator(); i.hasNext();) {
					
		            drawAction = i.next();
		            // The save here is paired with the restore at the end of the loop body.
		            canvas.save();
					
		            if (drawAction.data.equals(ZenvaZoConst.XML_FUSEAU)){			
						Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
						mPaint.setAntiAlias(true);
						mPaint.setDither(true);
						mPaint.setFilterBitmap(true);
						
						// The reference action supplies the position when the fuseau's own posX is
						// 0 and adds its rotation to the fuseau's, so the two images turn
						// together.
						DrawAction drawHeure = searchHeureDrawAction(fuseauRefLayer);
						// on effectue une translation 
						if (drawAction.posX != 0)
							posX=drawAction.posX;
						else posX=drawHeure.posX;
						 
						if (drawAction.posX != 0)
							posY=drawAction.posY;
						else posY=drawHeure.posY;
						

					
						canvas.translate(posX, posY);
						

						// The rotation pivot is the image centre in the translated frame, so the
						// image turns in place at its drawn position.
						canvas.rotate(drawAction.rotation + drawHeure.rotation, drawAction.layer.getWidth()/2, drawAction.layer.getHeight()/2);


						
						// On dessine
						canvas.drawBitmap(drawAction.layer, 0, 0, mPaint);					
		     	
		            }
					else if (drawAction.data.equals(ZenvaZoConst.XML_DATE) || drawAction.data.equals(ZenvaZoConst.XML_LAYER)) {
						
							// Preparation du Paint
							Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
							// Images are translated to posX and posY, turned about their own
							// centre, then drawn at the new origin.
							mPaint.setAntiAlias(true);
							mPaint.setDither(true);
							mPaint.setFilterBitmap(true);
							
							// on effectue une translation
							canvas.translate(drawAction.posX, drawAction.posY);
							
							// On effectue la rotation
							canvas.rotate(drawAction.rotation, drawAction.layer.getWidth()/2, drawAction.layer.getHeight()/2);

							// On dessine
							canvas.drawBitmap(drawAction.layer, 0, 0, mPaint);					
					}
					else	{
							// AFFICHAGE DU TEXTE
							
							HourFont hrFont = searchHourFont(drawAction.data, heure);
							// An override for this text's data tag at the current hour replaces
							// only the color, font or size values it actually defines.
							if(hrFont !=null){
								
								// Si on a une font a lheure, on modifie l'attribut par la font a lheure 
								if (hrFont.color != null){
									drawAction.color = hrFont.color;
								}
								if (hrFont.font != null){
									drawAction.font = hrFont.font;
								}
								if (hrFont.size != null){
									drawAction.size = Integer.parseInt(hrFont.size);
								}
								
							}
								
							// On cree le Paint
							Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
							// On configure la police
							Typeface typeface =Typeface.createFromAsset(myWidget.mAsset, myWidget.mFolder + drawAction.font);
							// The font file is loaded from the widget's asset folder, and the
							// color string must be in a form Color.parseColor accepts.
							paint.setTypeface(typeface);
							//Taille de police
							paint.setTextSize(drawAction.size);
							
							// Pour la couleur
							paint.setColor(Color.parseColor(drawAction.color));
							
							
							//Affichage sur path
							if (drawAction.idPath !=null) {
								// On chercge le descPath corespondant
								 DescPath descPath =searchDescPath(drawAction.idPath);

								// On mesure le texte sur le path
								String randomText = "e";
								// The path length comes from measuring lgMax copies of "e", then
								// adding 22 percent to allow for spaces.
								randomText = StringUtils.repeat(randomText, descPath.lgMax);
								// a cause du espaces on augmente lg de 22%
								int len = (int) (paint.measureText(randomText) * 1.22f);
								// Example: a measured width of 100 gives len 122; with degre 0.2,
								// hauteur is 24. Half of len is 61 in integer arithmetic, so
								// demiLg is sqrt(3721 - 576), about 56.
								int hauteur = (int)(len * descPath.degre);
								
								// If hauteur exceeds half the length, sqrt returns NaN, which the
								// int casts below turn into 0, so both endpoints collapse to posX.
								double demiLg = Math.sqrt( (len/2 * (len/2)) - (hauteur*hauteur));
								
								
								// A quadratic curve runs between the two endpoints at posY,
								// symmetric about posX, with its control point hauteur pixels
								// below.
								Point p1 = new Point(drawAction.posX - (int) demiLg , drawAction.posY);
								Point p2 = new Point(drawAction.posX , drawAction.posY + hauteur);
								Point p3 = new Point(drawAction.posX + (int) demiLg , drawAction.posY);
								
								// on cree le path
								descPath.path = new Path();
								descPath.path.moveTo(p1.x, p1.y);
								descPath.path.quadTo(p2.x, p2.y, p3.x, p3.y);
								
								// on cale le texte sur milieu path
								paint.setTextAlign(Paint.Align.CENTER);					
								// On dessine un temoin du path
								
								if (descPath.drawingPath) {
									Paint paintPath = new Paint();
									paintPath.setAntiAlias(true);
									paintPath.setColor(0x800000FF);
									paintPath.setStyle(Paint.Style.STROKE);
									canvas.drawPath(descPath.path, paintPath);
						        }
								// On cale le texte selon le path et on lecrit
								canvas.drawTextOnPath(drawAction.texte, descPath.path, 0, 0, paint);	
								
								
							}
							else{
								// AFFICHAGE SIMPLE
								
								Rect rect = new Rect();
								//On cree le cadrant oau milieu du qule on fait la rotation
								paint.getTextBounds(drawAction.texte, 0, drawAction.texte.length(), rect);
								//on effectue la rotatin du paint selon les attributs
								canvas.rotate(drawAction.rotation, drawAction.posX, drawAction.posY + rect.exactCenterY());
								//Ecritfure du texte centré
								canvas.drawText(drawAction.texte,  drawAction.posX - rect.exactCenterX(), drawAction.posY, paint);	
							}
							
						}	
		            // Restoring here is what isolates each action's transforms. Simple text is
		            // turned about its own vertical centre at posX and drawn horizontally centred
		            // on posX.
		            canvas.restore();
		        }

	
		
	 // Each call sorts again and rebuilds the bitmap. Font overrides applied earlier remain in the
	 // draw actions.
	 return finalBitmap;

	 }

	
	
	
	  /**
	   * One drawing step: an image when layer is set, otherwise text with its font, color and
	   * size. It is ordered by level, and data holds the element name that chooses the drawing
	   * branch.
	   */
	  class DrawAction implements  Comparable<DrawAction>  {
		  Bitmap layer;
		  int rotation;
		  int posX;
		  int posY;

		  String data;
		 
		    String idPath;
		 
		    String texte;
		    
		    float level;
			 String font;
			 String color;
			 int size;

		@Override
			public int compareTo(DrawAction another) {
			       // Ascending by level; equal levels compare as 0.
			       return this.level == another.level ? 0 : (this.level > another.level ? 1 : -1);
			}

	  }

	  
	  
	  
	  /**
	   * path is rebuilt on each render from the text action's position and the measured length.
	   */
	  class DescPath {
		  String id;
		  float degre;
		  
		  int lgMax ; 
		  boolean drawingPath;
		  
		  Path path;
	  }
	  
	  
	  /**
	   * All fields stay null when the attribute is absent, and null fields leave the action's own
	   * value in place.
	   */
	  class HourFont {
		  private String heure;
		  private String data;
		  private String size;
		  private String font;
		  private String color;
	  }
	  
}
