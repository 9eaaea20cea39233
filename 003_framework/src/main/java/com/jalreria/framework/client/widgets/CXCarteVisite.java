package com.jalreria.framework.client.widgets;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.eventbus.CxfEventBus;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IVoidCallback;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.types.Side;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.tab.Tab;
import com.smartgwt.client.widgets.tab.TabSet;

/**
 * Builds business-card HTML from a record, using the field names given at construction; each field
 * may point through the data source to a field of a linked object.
 */
public class CXCarteVisite {
	// --------------------------------------------
	// ATTRIBUTS STATIQUES
	// --------------------------------------------
	
	/**
	 * Taille en pixels d'une carte de visite.
	 */
	public static int CARTE_VISITE_WIDTH = 350 ;
	public static int CARTE_VISITE_HEIGHT = 180;
	/**
	 * Taille de la zone image dans la carte de visite
	 */
	public static int IMAGE_SIZE = 150;
	
	// --------------------------------------------
	// MEMBRES
	// --------------------------------------------
	/**
	 * DS contenant les champs (d'oů imageObjectName, telStandardField, etc.
	 */
	private CxfGwtRpcDataSource ds;
	

	/**
	 * Nom de l'objet image ("_USER", "_PP", "-")
	 */
	private String imageObjectName;
	/**
	 * Nom du champ de l'image (ex "usr_login")<br>
	 * Le champ fait partie du DS (donc cela peut ętre un champ "proxy" vers un champ d'un objet lié [mandant par ex])
	 */
	private String imageField;
	/**
	 * Nom du champ contenant le sexe (pour "-" uniquement) (ex "usr_sex")<br>
	 * Le champ fait partie du DS (donc cela peut ętre un champ "proxy" vers un champ d'un objet lié [mandant par ex])
	 */
	private String sexField;
	/**
	 * Nom du champ ŕ utiliser si le champ imageField est vide (pour "-" uniquement) (ex "usr_login")<br>
	 * Par défaut, pas utilisé
	 * Le champ fait partie du DS (donc cela peut ętre un champ "proxy" vers un champ d'un objet lié [mandant par ex])
	 */
	private String replaceImageFieldIfEmpty;
	
	/**
	 * Nom du champ contenant le nom (ex "usr_nom")<br>
	 * Le champ fait partie du DS (donc cela peut ętre un champ "proxy" vers un champ d'un objet lié [mandant par ex])
	 */
	private String nomField;
	/**
	 * Nom du champ contenant le prénom (ex "usr_prenom") <br>
	 * Le champ fait partie du DS (donc cela peut ętre un champ "proxy" vers un champ d'un objet lié [mandant par ex])
	 */
	private String prenomField;
	/**
	 * Nom du champ contenant le titre (ex "usr_title")<br>
	 * Le champ fait partie du DS (donc cela peut ętre un champ "proxy" vers un champ d'un objet lié [mandant par ex])
	 */
	private String titreField;
	/**
	 * Nom du champ contenant le second titre (ex "usr_title2")
	 * Le champ fait partie du DS (donc cela peut ętre un champ "proxy" vers un champ d'un objet lié [mandant par ex])
	 */
	private String titre2Field;
	/**
	 * Nom du champ contenant l'adresse (ligne 1) (ex "usr_addr1")
	 * Le champ fait partie du DS (donc cela peut ętre un champ "proxy" vers un champ d'un objet lié [mandant par ex])
	 */
	private String adr1Field;
	/**
	 * Nom du champ contenant l'adresse (ligne 2) (ex "usr_addr2")
	 * Le champ fait partie du DS (donc cela peut ętre un champ "proxy" vers un champ d'un objet lié [mandant par ex])
	 */
	private String adr2Field;
	/**
	 * Nom du champ contenant le code postal (ex "usr_zipcode")
	 * Le champ fait partie du DS (donc cela peut ętre un champ "proxy" vers un champ d'un objet lié [mandant par ex])
	 */
	private String cpField;
	/**
	 * Nom du champ contenant la ville (ex "usr_city")
	 * Le champ fait partie du DS (donc cela peut ętre un champ "proxy" vers un champ d'un objet lié [mandant par ex])
	 */
	private String villeField;
	/**
	 * Nom du champ contenant le pays (ex "usr_country")
	 * Le champ fait partie du DS (donc cela peut ętre un champ "proxy" vers un champ d'un objet lié [mandant par ex])
	 */
	private String paysField;
	/**
	 * Nom du champ contenant le tel standard (ex "usr_phone")
	 * Le champ fait partie du DS (donc cela peut ętre un champ "proxy" vers un champ d'un objet lié [mandant par ex])
	 */
	private String telStandardField;
	/**
	 * Nom du champ contenant le tel direct (ex "usr_phone")
	 * Le champ fait partie du DS (donc cela peut ętre un champ "proxy" vers un champ d'un objet lié [mandant par ex])
	 */
	private String telDirectField;
	/**
	 * Nom du champ contenant le tel portable (ex "usr_cellphone")
	 * Le champ fait partie du DS (donc cela peut ętre un champ "proxy" vers un champ d'un objet lié [mandant par ex])
	 */
	private String portableField;
	/**
	 * Nom du champ contenant le tel fax (ex "usr_fax")
	 * Le champ fait partie du DS (donc cela peut ętre un champ "proxy" vers un champ d'un objet lié [mandant par ex])
	 */
	private String faxField;
	/**
	 * Nom du champ contenant l'email (ex "usr_email")
	 * Le champ fait partie du DS (donc cela peut ętre un champ "proxy" vers un champ d'un objet lié [mandant par ex])
	 */
	private String emailField;
	/**
	 * Nom du champ indiquant si l'email contient une erreur. Champ de type boolean, true si erroné, false si ${emailErr} ne contient rien. (ex "usr_emailErr")
	 * Le champ fait partie du DS (donc cela peut ętre un champ "proxy" vers un champ d'un objet lié [mandant par ex])
	 */
	private String emailErrField;
	/**
	 * Nom du champ contenant l'adresse internet HTTP du site Web (ex "usr_http")
	 * Le champ fait partie du DS (donc cela peut ętre un champ "proxy" vers un champ d'un objet lié [mandant par ex])
	 */
	private String httpField;
	
	// --------------------------------------------
	// CONSTRUCTEURS
	// --------------------------------------------
	/**
	 * 
	 * @param ds DS contenant les champs
	 * @param imageObjectName Nom de l'objet image ("_USER", "_PP", "-")
	 * @param imageField Nom du champ de l'image (ex "usr_login")<br>
	 * @param sexField Nom du champ contenant le sexe (pour "-" uniquement) (ex "usr_sex")
	 * @param replaceImageFieldIfEmpty Nom du champ ŕ utiliser si le champ imageField est vide (pour "-" uniquement) (ex "usr_login")
	 * @param nomField Nom du champ contenant le nom  (i.e. nom de l'utilisateur) (ex "usr_nom")
	 * @param prenomField Nom du champ contenant le prénom (i.e. nom de l'utilisateur) (ex "usr_prenom")<br>
	 * @param titreField Nom du champ contenant le titre (i.e. de l'utilisateur) (ex "usr_title")
	 * @param titre2Field Nom du champ contenant le second titre (i.e. de l'utilisateur) (ex "usr_title2")
	 * @param adr1Field Nom du champ contenant l'adresse (i.e. de l'utilisateur), ligne 1 (ex "usr_addr1")
	 * @param adr2Field Nom du champ contenant l'adresse, ligne 2 (ex "usr_addr2")
	 * @param cpField Nom du champ contenant le code postal (i.e. de l'utilisateur) (ex "usr_zipcode")
	 * @param villeField Nom du champ contenant la ville (i.e. de l'utilisateur) (ex "usr_city")
	 * @param paysField Nom du champ contenant le pays (i.e. de l'utilisateur) (ex "usr_country")
	 * @param telStandardField Nom du champ contenant le tel standard (ex "usr_phone")
	 * @param telDirectField Nom du champ contenant le tel direct (ex "usr_phone")
	 * @param portableField Nom du champ contenant le tel portable (ex "usr_cellphone")
	 * @param faxField Nom du champ contenant le tel fax (ex "usr_fax")
	 * @param emailField Nom du champ contenant l'email (ex "usr_email")
	 * @param emailErrField Nom du champ indiquant si l'email contient une erreur. Champ de type boolean, true si erroné, false si ${emailErr} ne contient rien. (ex "usr_emailErr")
	 * @param httpField Nom du champ contenant l'adresse internet HTTP du site Web (ex "usr_http")
	 */
	public CXCarteVisite(CxfGwtRpcDataSource ds,
			String imageObjectName, String imageField,
			String sexField, String replaceImageFieldIfEmpty,
			String nomField, String prenomField,
			String titreField, String titre2Field,
			String adr1Field, String adr2Field,
			String cpField, String villeField,
			String paysField,
			String telStandardField, String telDirectField,
			String portableField, String faxField,
			String emailField, String emailErrField,
			String httpField) {
		
		
		this.ds = ds;
		
		this.imageObjectName = imageObjectName;
		this.imageField = imageField;		
		this.sexField = sexField;
		this.replaceImageFieldIfEmpty = replaceImageFieldIfEmpty;
		this.nomField = nomField;
		this.prenomField = prenomField;
		this.titreField = titreField;
		this.titre2Field = titre2Field;
		this.adr1Field = adr1Field;
		this.adr2Field = adr2Field;
		this.cpField = cpField;
		this.villeField = villeField;
		this.paysField = paysField;
		this.telStandardField = telStandardField;
		this.telDirectField =telDirectField;
		this.portableField = portableField;
		this.faxField = faxField;
		this.emailField = emailField;
		this.emailErrField = emailErrField;
		this.httpField = httpField;
	}
	
	
	/**
	 * Renvoie le code HTML permettant d'afficher la carte de visite de theRecord.<br>
	 * La carte est un tableau de deux lignes et deux colonnes :<br>
	 * - ligne 1 : l'image (URL obtenue par CxfClientUtils.getCXImgURL, mise ŕ l'échelle par scaleImage au chargement)
	 *   puis le prénom, le nom, le titre et le second titre<br>
	 * - ligne 2 : l'adresse (adr1Field, adr2Field, cpField, villeField, paysField) puis les téléphones
	 *   (telStandardField, telDirectField, portableField, faxField), l'email et le site Web<br><br>
	 * imageField n'est jamais affiché dans la carte de visite : sa valeur sert d'identifiant ŕ l'image.
	 *  
	 * @param theRecord Enregistrement ŕ afficher
	 * @return Code HTML de la carte de visite
	 */
	public String getAsHTML(Record theRecord) {
	
		return getAsHTML(theRecord, this.ds, this.imageObjectName, this.imageField, this.sexField, this.replaceImageFieldIfEmpty,
			this.nomField, this.prenomField, this.titreField, this.titre2Field, 
			this.adr1Field,this.adr2Field, this.cpField, this.villeField, this.paysField, 
			this.telStandardField, this.telDirectField, this.portableField, this.faxField, this.emailField, this.emailErrField, this.httpField);
	}
	
	/**
	 * 
	 * @param theRecord
	 * @param navigateOnImageClick Ouvre l'écran de l'objet lors du clic sur l'image de la carte de visite
	 * @param callback Callback exécuté (si non null) aprčs l'ouverture de l'écran demandée lors du clic sur l'image de la carte de visite.
	 * @return
	 */
	public Label getAsLabel(final Record theRecord, boolean navigateOnImageClick, final IVoidCallback callback) {
		// The label is 10 pixels larger than the card in each direction, which leaves room for the
		// 5-pixel edge on both sides: 350 becomes 360 and 180 becomes 190.
		Label labelCarteVisite = new Label(getAsHTML(theRecord));
		labelCarteVisite.setWidth(CARTE_VISITE_WIDTH + 10);
		labelCarteVisite.setHeight(CARTE_VISITE_HEIGHT + 10);
		labelCarteVisite.setShowEdges(true);
		labelCarteVisite.setEdgeSize(5);
		labelCarteVisite.setEdgeImage("edges/gray/5.png");
		labelCarteVisite.setKeepInParentRect(true);
		labelCarteVisite.setOverflow(Overflow.HIDDEN);
		
		labelCarteVisite.setBackgroundColor("white");
		labelCarteVisite.setShowShadow(true);
		labelCarteVisite.setShadowSoftness(10);
		labelCarteVisite.setShadowOffset(5);
		// Center dans le TabPane									      	
		labelCarteVisite.setLayoutAlign(Alignment.CENTER);
		labelCarteVisite.setLayoutAlign(VerticalAlignment.CENTER);
		if (navigateOnImageClick) {
			labelCarteVisite.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					// Click coordinates are made relative to the label so they can be compared
					// with the card size.
					int posX = event.getX() - ((Label) event.getSource()).getAbsoluteLeft();
					int posY = event.getY() - ((Label) event.getSource()).getAbsoluteTop();
					// Only clicks in the top-left quarter, where the image cell sits, navigate: x
					// from 1 to 174 and y from 1 to 89 with the default 350 by 180 card.
					if (posX > 0 && posX < CXCarteVisite.CARTE_VISITE_WIDTH/2 && posY > 0 && posY < CXCarteVisite.CARTE_VISITE_HEIGHT/2) {
						// Publishes a view action for imageObjectName with this record; the
						// callback runs only after that publish.
						CxfEventBus.publishViewAction(imageObjectName, theRecord);
						if (callback != null) {
							callback.execute();
						}
					}
				}
			});
		}
		return labelCarteVisite;
	}

	public static TabSet createTabProPerso(Record theRecord, CXCarteVisite cvPRO, CXCarteVisite cvPERSO) {
		return createTabProPerso(theRecord, cvPRO, cvPERSO, null);
	}
	/**
	 * Renvoie un TabPane comprenant une carte de visite PRO, une PERSO pour le record passé en paramčtre
	 * @param theRecord
	 * @param cvPRO
	 * @param cvPERSO
	 * @param callback Callback exécuté (si non null) aprčs l'ouverture de l'écran demandée lors du clic sur l'image de la carte de visite.
	 * @return
	 */
	public static TabSet createTabProPerso(Record theRecord, CXCarteVisite cvPRO, CXCarteVisite cvPERSO, IVoidCallback callback) {
		TabSet tb = new TabSet();
		tb.setTabBarPosition(Side.BOTTOM);
		tb.setWidth(CARTE_VISITE_WIDTH + 12);
		// The height adds the tab bar thickness to the card height plus 12, so the bottom tab bar
		// does not cover the card.
		tb.setHeight(tb.getTabBarThickness() + CARTE_VISITE_HEIGHT + 12);
		tb.setPaneContainerOverflow(Overflow.HIDDEN);
		tb.setPaneMargin(0);
		tb.setMargin(0);
		tb.setPadding(0);
		tb.setBorder("none");
		tb.setShowMoreTab(false);
		
		if (cvPRO != null) {
			Tab tabBusiness = new Tab("PRO");
			tabBusiness.setIcon("icons/16/cartedevisite.png");
			// Only the PRO card navigates when its image is clicked; the PERSO card below passes
			// false.
			tabBusiness.setPane(cvPRO.getAsLabel(theRecord, true, callback));
			tb.addTab(tabBusiness);
		}
		
		// Either card may be null, in which case its tab is left out; with both null the TabSet
		// has no tabs.
		if (cvPERSO != null) {
			Tab tabPersonal = new Tab("PERSO");			
			tabPersonal.setIcon("icons/16/contact_16.png");
			tabPersonal.setPane(cvPERSO.getAsLabel(theRecord, false, callback));
			tb.addTab(tabPersonal);
		}
		
		return tb;
	}
	
	/**
	 * Static form that takes every field name explicitly. Fields tested against null here are
	 * optional; nomField, adr1Field, adr2Field, cpField, villeField and paysField are read without
	 * a check.
	 */
	public static String getAsHTML(Record theRecord, CxfGwtRpcDataSource ds, String imageObjectName, String imageField,
		String sexField, String replaceImageFieldIfEmpty,
		String nomField, String prenomField,
		String titreField, String titre2Field, 
		String adr1Field,String adr2Field, String cpField, String villeField, String paysField, 
		String telStandardField, String telDirectField, String portableField, String faxField, String emailField, String emailErrField, String httpField) {
		
		// Construction du code HTML à insérer dans le composant
		StringBuffer sb = new StringBuffer();
		
		int width = CARTE_VISITE_WIDTH;
		int height = CARTE_VISITE_HEIGHT;
		// With the default height of 180, the image cell is 95 pixels high; the remaining 85
		// pixels are left for the lower row.
		int imgCellHeight = height - 85;
		// Two equal columns, 174 pixels each with the default width of 350.
		int cellWidth = width / 2 - 1;
		sb.append("<table cellpadding='0' cellspacing='0' width='").append(width).append("' height='").append(height).append("' style='border:black 1px solid;table-layout:fixed;' class='cxText'>");
		sb.append("<colgroup><col width='").append(cellWidth).append("'></col><col width='").append(cellWidth).append("'></col></colgroup>");
		
		// The sex value is looked up only when a sex field is configured; otherwise null is
		// passed.
		String imgURL = CxfClientUtils.getCXImgURL(imageObjectName, theRecord.getAttributeAsString(imageField), 
			(sexField != null) ? theRecord.getAttributeAsString(sexField) : null);
		sb.append("<tr><td align='center' style='cursor:pointer;cusor:hand;'>");
		sb.append("<div style='width:").append(cellWidth).append(";height:").append(imgCellHeight).append(";position:relative;'>");
		// S'il y a le nom ŕ afficher pour ce champ, l'afficher en arričre plan de l'image ŕ afficher ensuite
		if (replaceImageFieldIfEmpty != null) {
			// The fallback text is placed behind the image only when the image field itself is
			// null and the replacement field has a value.
			if (theRecord.getAttribute(imageField) == null && theRecord.getAttribute(replaceImageFieldIfEmpty) != null) {
				// Starts 5 pixels above the vertical middle of the image cell: 95/2-5 = 42 with
				// the default sizes.
				sb.append("<div style='display:block;position:absolute;top:").append(imgCellHeight/2-5);
				sb.append("px;text-align:center;width:").append(cellWidth).append("px;'>").append(escapeHtml(theRecord.getAttributeAsString(replaceImageFieldIfEmpty))).append("</div>");
			}
		}
		// Image cachée jusqu'ŕ son chargement, puis affichée et mise ŕ l'échelle de la cellule dans le onload
		sb.append("<img src='").append(escapeHtml(imgURL)).append("' onload=\"this.style.display='block';scaleImage(this, ").append(cellWidth).append(",").append(imgCellHeight).append(");\" style='display:none'>");
		sb.append("</div>");
		sb.append("</td><td style='vertical-align:top;text-align:right;padding-right:10px;width:").append(cellWidth).append(";'>");
		sb.append("<br><b>");
		if (prenomField != null) {
			// The space after the first name is written only when a first name is present, so a
			// missing first name leaves no leading space.
			if (theRecord.getAttributeAsString(prenomField) != null) sb.append(escapeHtml(theRecord.getAttributeAsString(prenomField))).append(" ");
		}
		if (theRecord.getAttributeAsString(nomField) != null) sb.append(escapeHtml(theRecord.getAttributeAsString(nomField)));
		sb.append("</b>");
		// The blank line before the titles is written only when at least one title has a value.
		if ((titreField != null && theRecord.getAttributeAsString(titreField) != null) || (titre2Field != null && theRecord.getAttributeAsString(titre2Field) != null)) {
			sb.append("<br><br>");
			if (titreField != null && theRecord.getAttributeAsString(titreField) != null) sb.append(escapeHtml(theRecord.getAttributeAsString(titreField)));
			if (titre2Field != null && theRecord.getAttributeAsString(titre2Field) != null) sb.append("<br>").append(escapeHtml(theRecord.getAttributeAsString(titre2Field)));
		}
		sb.append("</td></tr>");
		
		// The address block is the column width less 20 pixels, matching the 10-pixel left padding
		// plus 10 more: 174-20 = 154.
		sb.append("<tr><td style='padding-left:10px'><div style='width:").append(cellWidth - 10 - 10).append(";overflow:hidden;'>");
		if (theRecord.getAttributeAsString(adr1Field) != null) sb.append("<nobr>").append(escapeHtml(theRecord.getAttributeAsString(adr1Field))).append("</nobr>");
		sb.append("<br>");
		if (theRecord.getAttributeAsString(adr2Field) != null) sb.append("<nobr>").append(escapeHtml(theRecord.getAttributeAsString(adr2Field))).append("</nobr>");
		sb.append("<br><nobr>");
		
		if (theRecord.getAttributeAsString(cpField) != null) sb.append(escapeHtml(theRecord.getAttributeAsString(cpField)));
		sb.append(" ");
		
		if (theRecord.getAttributeAsString(villeField) != null) sb.append(escapeHtml(theRecord.getAttributeAsString(villeField)));
		sb.append("</nobr>");
		sb.append("<br>");
		if (theRecord.getAttributeAsString(paysField) != null) sb.append("<nobr>").append(escapeHtml(theRecord.getAttributeAsString(paysField))).append("</nobr>");
		sb.append("</div></td><td style='vertical-align:top;text-align:right;padding-right:10px;width:").append(cellWidth).append(";'>");
		// Inner table for the phones: the left cell lists the field titles, and the right cell
		// lists the values in the same order, so the two columns stay on the same lines.
		sb.append("<table cellpadding='0' cellspacing='0' style='table-layout:fixed;' width='")
			.append(cellWidth - 10).append("' class='cxText'><tr><td style='text-align:left;'>");
		if (telStandardField != null) {
			// Only field titles from the data source are written here; they are not escaped like
			// record values are.
			sb.append(ds.getCxFieldTitle(telStandardField));
			sb.append("<br/>");
		}
		if (telDirectField != null) {
			sb.append(ds.getCxFieldTitle(telDirectField));
			sb.append("<br/>");
		}
		if (portableField != null) {
			sb.append(ds.getCxFieldTitle(portableField));
			sb.append("<br/>");
		}
		if (faxField != null) {
			sb.append(ds.getCxFieldTitle(faxField));
			sb.append("<br/>");
		}
		sb.append("</td><td style='text-align:right;'>");
		// Only the first phone value is written without a leading line break, so each value lines
		// up with its title.
		boolean isTheFirst = true;
		if (telStandardField != null) {
			if (isTheFirst) {
				sb.append("&nbsp;");
				isTheFirst = false;
			}
			else {
				sb.append("<br/>&nbsp;");
			}												
			// A configured phone field with no value still takes its line, which keeps later
			// values aligned with their titles.
			if(theRecord.getAttributeAsString(telStandardField) != null) sb.append("<nobr>").append(escapeHtml(theRecord.getAttributeAsString(telStandardField))).append("</nobr>");
		}
		if (telDirectField != null) {
			if (isTheFirst) {
				sb.append("&nbsp;");
				isTheFirst = false;
			}
			else {
				sb.append("<br/>&nbsp;");
			}												
			if(theRecord.getAttributeAsString(telDirectField) != null) sb.append("<nobr>").append(escapeHtml(theRecord.getAttributeAsString(telDirectField))).append("</nobr>");
		}
		if (portableField != null) {
			if (isTheFirst) {
				sb.append("&nbsp;");
				isTheFirst = false;
			}
			else {
				sb.append("<br/>&nbsp;");
			}												
			if(theRecord.getAttributeAsString(portableField) != null) sb.append("<nobr>").append(escapeHtml(theRecord.getAttributeAsString(portableField))).append("</nobr>");
		}
		if (faxField != null) {
			if (isTheFirst) {
				sb.append("&nbsp;");
				isTheFirst = false;
			}
			else {
				sb.append("<br/>&nbsp;");
			}												
			if(theRecord.getAttributeAsString(faxField) != null) sb.append("<nobr>").append(escapeHtml(theRecord.getAttributeAsString(faxField))).append("</nobr>");
		}
		sb.append("</td></tr>");
	
		boolean hasEmail = false;
		String strEmail = null;
		String strHttp = null;

		sb.append("<tr><td colspan='2'>");
		if (emailField != null) {
			if (theRecord.getAttributeAsString(emailField) != null) {
				strEmail = theRecord.getAttributeAsString(emailField);
				hasEmail = true;
			}
		}
		if (httpField != null) {
			if (theRecord.getAttributeAsString(httpField) != null) {
				strHttp = theRecord.getAttributeAsString(httpField);
				// This same flag is also set by a website value alone, so the block is written
				// when either an email or a website is present.
				hasEmail = true;
			}
		}
		
		if (hasEmail) {
			sb.append("<div style='width:").append(cellWidth - 10).append(";overflow:hidden;text-align:left;'>");
			if (strEmail != null) {
				// Every literal {0} in the compose-mail URL is replaced with the address.
				// replaceAll treats the replacement as a pattern replacement, so a '$' or '\' in
				// the address has special meaning there.
				String composeMailURL = CxfClientUtils.getComposeMailURL().replaceAll("[{]0[}]", strEmail); 
				sb.append("<a target='blank' href='");
				sb.append(escapeHtml(composeMailURL));
				sb.append("'>");
				
				if (emailErrField != null) {
					// A missing or unparsable error value counts as false, so the error icon
					// appears only for the text "true", in any letter case.
					if (Boolean.parseBoolean(theRecord.getAttributeAsString(emailErrField))) {
						sb.append(CxfClientUtils.getCXIconHTML("icons/16/bullet_error.png"));
					}
				}
				sb.append(escapeHtml(strEmail));
				sb.append("</a>");
			}

			if (strHttp != null) {
				sb.append("<br>");
				sb.append("<a target='blank' href='http://");
				sb.append(escapeHtml(strHttp));
				sb.append("'>");
				sb.append(escapeHtml(strHttp));
				sb.append("</a>");								
			}
			sb.append("</div>");	
		}
		sb.append("</td></tr></table>");
		sb.append("</td></tr>");
		
		sb.append("</table>");
		return sb.toString();
	}

	/**
	 * Escapes the five HTML-significant characters, so values are safe both in text and inside the
	 * single- or double-quoted attributes built here. Null stays null, and StringBuffer.append
	 * then writes the text "null".
	 */
	private static String escapeHtml(String s) {
		if (s == null) return null;
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
}
