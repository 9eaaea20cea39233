package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.core.Rectangle;
import com.smartgwt.client.util.Page;
import com.smartgwt.client.widgets.AnimationCallback;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.events.CloseClickEvent;
import com.smartgwt.client.widgets.events.CloseClickHandler;
import com.smartgwt.client.widgets.form.fields.FormItem;

/**
 * Classe définissant une fenêtre type pour l'affichage complet du contenu de la
 * page (formulaire, tableau, etc...).
 *
 */
public class WinShow extends CxfWindow implements CloseClickHandler {

	/**
	 * Constructeur de la classe.
	 *
	 */
	public WinShow(Object animationSource) {
		// Default size is 800 by 600.
		this(animationSource, 800, 600);
	}

	/**
	 * Constructeur de la classe.
	 *
	 * @param animationSource Composant (Canvas ou FormItem) associé à la fenêtre
	 * lors de la mise en avant de l'affichage par animation.
	 * @param width Largeur de la fenêtre.
	 * @param height Hauteur de la fenêtre.
	 */
	public WinShow(Object animationSource, int width, int height) {
		// Mise en forme de la fenêtre
		setWidth(width);
		setHeight(height);
		setShowHeader(true);
		setShowEdges(true);
		setCanDragResize(true);
		setShowResizeBar(true);
		setShowCloseButton(true);
		setShowMinimizeButton(false);
		setShowMaximizeButton(true);
		setIsModal(true);
		setDismissOnEscape(true);
		setDismissOnOutsideClick(false);
		addCloseClickHandler(this);
		setTitle(CxfTraductClient.getString("all.view"));
		// Initialisation interne de la fenêtre (variables, composantes, ...)
		doInitFenetre();

		// A rectangle exists only when the source is a Canvas or FormItem; any other type falls
		// back to showing the window directly.
		Rectangle rect = null;
		if(animationSource != null) {
			if(animationSource instanceof Canvas) {
				rect = ((Canvas)animationSource).getPageRect();
			} else if(animationSource instanceof FormItem) {
				rect = ((FormItem)animationSource).getPageRect();
			}
		}

		// An outline grows from the source component toward the centred window position, and the
		// window appears only when that animation ends.
		if (rect != null) {
			final Window laFen = this;
			final Canvas animateOutline = new Canvas();
			animateOutline.setBorder("2px solid black");
			animateOutline.setTop(rect.getTop());
			animateOutline.setLeft(rect.getLeft());
			animateOutline.setWidth(rect.getWidth());
			animateOutline.setHeight(rect.getHeight());
			animateOutline.show();
			// If the page is narrower than the window, the offset is clamped to 0; for example a
			// page 1000 wide with a window 800 wide gives left = 100.
			int left = Page.getWidth() > laFen.getWidth() ? (Page.getWidth() - laFen.getWidth()) / 2 : 0;
			int top = Page.getHeight() > laFen.getHeight() ? (Page.getHeight() - laFen.getHeight()) / 2 : 0;
			animateOutline.animateRect(left, top, laFen.getWidth(), laFen.getHeight(),
				new AnimationCallback() {
					public void execute(boolean earlyFinish) {
						animateOutline.hide();
						laFen.show();
						// The window is centred again after it is shown, so it lands in the same
						// place whether or not the animation finished early.
						laFen.centerInPage();
					}
				}, 500);
		} else {
			show();
			centerInPage();
		}
	}

	/**
	 * Fonction d'initialisation interne.  Cette fonction peut être utilisée pour
	 * définir les variables et les composantes graphiques de la fenêtre.
	 *
	 * @post Initialisation des variables ou composantes de la fenêtre.
	 */
	protected void doInitFenetre() {

	}

	/**
	 * Appelé lors d'un clic sur le bouton X.
	 */
	public void onCloseClick(CloseClickEvent event) {
		// Closing destroys the window instead of hiding it, so each instance is used only once.
		destroy();
	}

}
