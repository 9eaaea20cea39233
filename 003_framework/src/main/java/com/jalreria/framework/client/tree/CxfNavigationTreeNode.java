package com.jalreria.framework.client.tree;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.eventbus.CxfEventBus;
import com.jalreria.framework.client.gwtrpc.CxfDSCallback;
import com.jalreria.framework.client.gwtrpc.CxfDSRequest;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.client.menus.CXContextMenu;
import com.jalreria.framework.client.menus.CXContextMenuCallbackAdapter;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.windows.WinShowDetail;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Criterion;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.widgets.menu.Menu;
import com.smartgwt.client.widgets.menu.MenuItem;
import com.smartgwt.client.widgets.tree.Tree;
import com.smartgwt.client.widgets.tree.TreeNode;

/**
 * Un noeud pour l'arbre de navigation. On stocke les infos utiles
 * pour l'ouverture dans des attributs (nom, id...)
 *
 */
public class CxfNavigationTreeNode extends TreeNode {
	
	/** Les attributs de ce noeud */
	public final static String ROOT = "cxROOT";
	public final static String NODE_TITLE = "cxNodeTitle";
	public final static String NODE_ID = "cxNodeID";
	public final static String PARENT_NODE_ID = "cxParentNodeID";
	public final static String CHILDS_LOADED = "cxChildsLoaded";
	public final static String TREE_DESC = "cxTreeDesc";
	private final static String OBJ_ID = "cxObjID";
	private final static String OBJ_TYPE = "cxObjType";
	/** Prefixe d'un parametre dont la valeur est lue dans les attributs du noeud */
	public final static String PARAM = "cxParam.";

	/**
	 * Constructeur du noeud de l'arbre en fonction des parametres
	 */
	public CxfNavigationTreeNode(String title, String nodeID, String parentNodeID, boolean isFolder, CxfNavigationTreeDesc treeDesc, String objectID, String objectType) {
		super();
		
		setAttribute(NODE_TITLE, title);
		setAttribute(NODE_ID, nodeID);
		setAttribute(PARENT_NODE_ID, parentNodeID);
		setIsFolder(isFolder);
		setTreeDesc(treeDesc);
		setAreChildsLoaded(false);
		// on memorise l'id et le type de l'objet
		setAttribute(OBJ_ID, objectID);
		setAttribute(OBJ_TYPE, objectType);
	}

	/**
	 * Chargement des fils du noeud (uniquement si necessaire)
	 * 
	 * @param tree
	 */
	public void loadChilds(final Tree tree) {
		
		// pas encore charge ???
		if(getAreChildsLoaded()) return;
		final CxfNavigationTreeDesc treeDesc = getTreeDesc();
		if(treeDesc==null) return;
		// OK on peut charger 
		// on recherche dans l'arbre la regle
		final String objectType = getObjectType();
		final CxfNavigationTreeOpenRule openRegle = treeDesc.getOpenRegle(objectType);
		if(openRegle==null) {
			// ceci est juste pour DEV, ce n'est jamais sense arriver
			// si l'arbre a ete bien decrit
			CxfClientUtils.say("WRONG TREE DESCRIPTION : NO OPEN RULE FOUND FOR "+objectType);
			return;
		}
		// on prepare les criteria
		AdvancedCriteria criteria = openRegle.getChildFilterCiteria();
		// il faut transformer le criteria
		if(criteria!=null)
			criteria = transformCriteria(criteria, tree);
		// objetType et distinct de l'objet ?
		String childObjectType = openRegle.getChildObjectType();
		final String distinctProperty;
		// A child type written as "Type.field" means one node per distinct value of that field:
		// "Order.status" fetches from the Order source and titles each node with its status value.
		if(childObjectType.indexOf('.') != -1) {
			distinctProperty = childObjectType.substring(childObjectType.indexOf('.')+1);
			childObjectType = childObjectType.substring(0, childObjectType.indexOf('.'));
		} else {
			distinctProperty = null;
		}
		// on va chercher le ds client
		final IDSFactory childDSFactory = CxfDSUtils.getDSFactory(childObjectType);
		if(childDSFactory==null) {
			// ceci est juste pour DEV, ce n'est jamais sense arriver
			// si l'arbre a ete bien decrit
			CxfClientUtils.say("WRONG TREE DESCRIPTION : NO DS FACTORY FOUND FOR "+childObjectType);
			return;
		}
		// on recherche les fils
		final CxfGwtRpcDataSource childDS = childDSFactory.getDS();
		CxfDSRequest dsRequest = new CxfDSRequest();
		if(distinctProperty!=null) {
			// on force l'ajout de cette property dans le select
			dsRequest.add("cx.req.distinct", childDS.fieldNameToProperty(distinctProperty));
		}
		// The callback runs later in an anonymous class, so the node is kept in a local to be used
		// as the parent.
		final CxfNavigationTreeNode self = this;
		childDS.fetchData(criteria, new CxfDSCallback() {
			@Override
			protected void doOnSuccess(DSResponse resp) {
				Record[] childsRec = resp.getData();
				// est-ce qu'il y a des fils
				if(childsRec!=null && childsRec.length>0) {
					// est ce que les enfants seront des folders
					boolean childsAreFolders = treeDesc.getOpenRegle(openRegle.getChildObjectType())!=null;
					CxfNavigationTreeNode[] childNodes = new CxfNavigationTreeNode[childsRec.length];
					for(int i=0; i<childsRec.length; i++) {
						// calcul du titre a afficher
						String childNodeTitle;
						if(distinctProperty!=null) {
							// on a un distinct
							childNodeTitle = childsRec[i].getAttribute(distinctProperty);
						} else {
							// calcul normal
							childNodeTitle = childDS.getCxTitleValue(childsRec[i]);
						}
						// A null title would leave an empty label, so the translated "empty" text
						// is shown instead.
						if(childNodeTitle==null) childNodeTitle = CxfTraductClient.getString("all.vide");

						// With a distinct field the node's object id is the field value rather
						// than a primary key, which is why the context menu refuses dotted types.
						String objectID = childsRec[i].getAttribute(distinctProperty!=null? distinctProperty : childDS.getCxPKAttribute());
						// on cree le noeud
						childNodes[i] = new CxfNavigationTreeNode(childNodeTitle, CxfClientUtils.generatePrefixedId("navtree"), getNodeID(), childsAreFolders, treeDesc, objectID, openRegle.getChildObjectType());
						// on ajoute les condition si ce noeud est un endroit ou on peut droper
						if(openRegle.getCanAcceptDrop()) {
							childNodes[i].setIsFolder(true);
							childNodes[i].setCanAcceptDrop(true);
							// uniquement si le noeud n'a pas de fils
							if(!childsAreFolders) {
								childNodes[i].setIcon("[SKIN]/file.png");
								childNodes[i].setShowDropIcon(true);
								childNodes[i].setAreChildsLoaded(true);
								childNodes[i].setChildren(new TreeNode[0]);
							}
						} else {
							childNodes[i].setCanAcceptDrop(false);
						}
						// on verifie si une image specifique a ete definie
						if(openRegle.getChildImageField()!=null) {
							// Image fields are tried in the listed order and the first non-empty
							// one wins; if none is filled the default icon stays.
							String[] imageFields = openRegle.getChildImageField().split(",");
							for(int j=0; j<imageFields.length; j++) {
								String imgField = imageFields[j];
								// la valeur est elle renseignee ???
								if(CxfClientUtils.isValeurNonVide(childsRec[i].getAttribute(imgField))) {
									// oui -> on recupere l'image correspondante
									childNodes[i].setShowOpenIcon(false);
									childNodes[i].setShowDropIcon(false);
									childNodes[i].setIcon(CxfClientUtils.getCXImgURL(CxfSharedUtils.getObjectNameForField(imgField), childsRec[i].getAttribute(imgField), null));
									// c'est bon pas la peine de tester les autres image possibles
									break;
								}
								// ATTENTION ce n'est pas une erreur si l'image n'est pas remplie -> l'icone par defaut est conservee
							}
						}
						// on ajoute les attributs necessaires si besoin
						if(openRegle.getSaveProperties()!=null) {
							// Copied fields become node attributes so that a child's criteria can
							// reference them later through the PARAM prefix.
							String[] fieldNames = openRegle.getSaveProperties().split(",");
							for(String fieldName : fieldNames) {
								childNodes[i].setAttribute(fieldName, childsRec[i].getAttribute(fieldName));
							}
						}
					}
					// Children are added before the folder is opened so the open shows them
					// directly.
					tree.addList(childNodes, self);
					tree.openFolder(self);
				}
				// Set after the asynchronous response, including when no child came back, so an
				// empty node is not queried again; a failed fetch leaves it unloaded and
				// retryable.
				self.setAreChildsLoaded(true);
			}
		},dsRequest);
	}
	
	/**
	 * Construction du criteria pour charger les objets fils au niveau
	 * d'une liste
	 * 
	 * @param tree
	 * @return le criteria
	 */
	public AdvancedCriteria getListCriteria(Tree tree) {
		// on recupere l'objet racine de la description
		CxfNavigationTreeDesc treeDesc = getTreeDesc();
		if(treeDesc==null) return null;
		// OK on peut charger la liste
		// on recherche dans l'arbre la regle
		String objectType = getObjectType();
		// Unlike loadChilds, this uses the child open rule of the node's type and its list
		// criteria.
		CxfNavigationTreeOpenRule openRegle = treeDesc.getChildOpenRegle(objectType);
		if(openRegle==null) {
			// ceci est juste pour DEV, ce n'est jamais sense arriver
			// si l'arbre a ete bien decrit
			CxfClientUtils.say("WRONG TREE DESCRIPTION : NO CHILD OPEN RULE FOUND FOR "+objectType);
			return null;
		}
		// on prepare les criteria
		AdvancedCriteria criteria = openRegle.getListFilterCiteria();
		// il faut transformer le criteria
		if(criteria!=null)
			criteria = transformCriteria(criteria, tree);
		// on a fini
		return criteria;
	}
	
	/**
	 * Transformation du criteria pour
	 * 	- remplacer NODE_ID par l'id de l'objet du noeud
	 * 	- remplacer PARENT_NODE_ID par l'id de l'objet du parent
	 * 	- remplacer PARAM + nom par la valeur de l'attribut du noeud
	 */
	private AdvancedCriteria transformCriteria(Criterion criteria, Tree tree) {
		// A criterion without a field name is a combination (and/or); each sub-criterion is
		// transformed recursively and the operator is kept.
		if(criteria.getFieldName()==null) {
			// c'est un combine
			Criterion[] listCriterias = criteria.getCriteria();
			// A combination with no sub-criteria yields null, which fetchData then receives as the
			// criteria.
			if(listCriterias==null) return null;
			Criterion[] newCriterias = new Criterion[listCriterias.length];
			for(int i=0; i<listCriterias.length;i++) {
				newCriterias[i] = transformCriteria(listCriterias[i], tree);
			}
			return new AdvancedCriteria(criteria.getOperator(),newCriterias);
		} else if(NODE_ID.equals(criteria.getValueAsString())) {
			//  substitution  NODE_ID
			String objectID = getObjID();
			if(objectID!=null && objectID.length()!=0) {
				// on cree compte tenu de la valeur existante
				if(criteria.getValues().get("value") instanceof Integer) {
					return new AdvancedCriteria(criteria.getFieldName(), criteria.getOperator(),Integer.valueOf(objectID));
				}
				return new AdvancedCriteria(criteria.getFieldName(), criteria.getOperator(),objectID);
			}
			// With no object id, the equality is replaced by an IS_NULL test on the same field.
			return new AdvancedCriteria(criteria.getFieldName(), OperatorId.IS_NULL);
		} else if(PARENT_NODE_ID.equals(criteria.getValueAsString())) {
			//  substitution PARENT_NODE_ID
			CxfNavigationTreeNode parentNode = (CxfNavigationTreeNode)tree.getParent(this);
			String objectID = parentNode.getObjID();
			if(objectID!=null && objectID.length()!=0) {
				// on cree compte tenu de la valeur existante
				if(criteria.getValues().get("value") instanceof Integer)
					return new AdvancedCriteria(criteria.getFieldName(), criteria.getOperator(),Integer.valueOf(objectID));
				else
					return new AdvancedCriteria(criteria.getFieldName(), criteria.getOperator(),objectID);
			}
			return new AdvancedCriteria(criteria.getFieldName(), OperatorId.IS_NULL);
		} else if(criteria.getValueAsString()!=null && criteria.getValueAsString().startsWith(PARAM)) {
			// on va chercher la valeur du parametre dans l'arbre
			String paramName = criteria.getValueAsString().substring(PARAM.length());
			// The value is read from this node's attributes, such as fields stored through
			// saveProperties; a missing attribute gives null.
			return new AdvancedCriteria(criteria.getFieldName(), criteria.getOperator(),this.getAttribute(paramName));
		} else {
			return new AdvancedCriteria(criteria);
		}		
	}

	/**
	 * 
	 * @param tree
	 * @return recupere le context menu associe a ce noeud
	 */
	public Menu getContextMenu(final Tree tree) {
		CxfNavigationTreeDesc treeDesc = getTreeDesc();
		if(treeDesc==null) return null;
		
		// creation d'un menu contextuel
		final String objectName = getObjectType();
		// Dotted types are distinct-value groups with no real object behind them, so they get no
		// menu.
		if(objectName.indexOf('.')!=-1) return null;
		
		final String objectID = getObjID();
		// Nodes without an object id have nothing to view, edit or delete.
		if(objectID==null || objectID.length()==0) return null;
		
		CXContextMenu viewMenu = new CXContextMenu(new CXContextMenuCallbackAdapter() {
			@Override
			public void doContextMenuSelected(String actId,String title, MenuItem menuItem) {
				final IDSFactory childDSFactory = CxfDSUtils.getDSFactory(objectName);
				if(childDSFactory==null) {
					// ceci est juste pour DEV, ce n'est jamais sense arriver
					// si l'arbre a ete bien decrit
					CxfClientUtils.say("WRONG TREE DESCRIPTION : NO DS FACTORY FOUND FOR "+objectName);
					return;
				}
				if("goto".equals(actId)) {
					CxfEventBus.publishViewAction(objectName, objectID);
				} else if("viewInPopup".equals(actId)) {
					// The last argument selects the window mode: 0 here for viewing, 2 below for
					// editing.
					new WinShowDetail(childDSFactory.getDS().getCxPKAttribute(), objectID, 0);
				} else if("refresh".equals(actId)) {
					refreshChildren(tree);
				} else if("modif".equals(actId)) {
					new WinShowDetail(childDSFactory.getDS().getCxPKAttribute(), objectID, 2);
				} else if("del".equals(actId)) {
					// confirmation avant suppression
					String questionKey = CxfTraductClient.existsKey(objectName + ".confirmDelete") ? (objectName + ".confirmDelete") : "all.confirmDelete";
					CxfClientUtils.confirm(CxfTraductClient.getString(questionKey), new BooleanCallback() {
						@Override
						public void execute(Boolean value) {
							if(value!=null && value) {
								Record detailRecord = new Record();
								detailRecord.setAttribute(childDSFactory.getDS().getCxPKAttribute(), objectID);
								childDSFactory.getDS().removeData(detailRecord, new CxfDSCallback() {
									@Override
									protected void doOnSuccess(DSResponse resp) {
										CxfClientUtils.say(CxfTraductClient.getString("all.deleteOK"));
										// After a delete the parent is reloaded, which also drops
										// this node from the tree.
										refreshParent(tree);
									}
								});
							}
						}
					});

				}
			}
		});
		viewMenu.addMenuItem("viewInPopup",CxfTraductClient.getString("all.view")+" "+getNodeTitle());
		viewMenu.addMenuItem("goto",CxfTraductClient.getString("all.goto")+" "+getNodeTitle());
		viewMenu.addMenuItem("refresh",CxfTraductClient.getString("button.refresh")+" "+getNodeTitle());
		viewMenu.addMenuItem("modif",CxfTraductClient.getString("all.update")+" "+getNodeTitle());
		viewMenu.addMenuItem("del",CxfTraductClient.getString("all.delete")+" "+getNodeTitle());
		return viewMenu;
	}

	/**
	 * Rafraichir le parent du noeud choisi
	 * 
	 * @param tree
	 */
	public void refreshParent(Tree tree) {
		TreeNode parentNode = tree.getParent(this);
		if(parentNode instanceof CxfNavigationTreeNode) {
			// on invalide les enfants pour qu'il soient recharges
			CxfNavigationTreeNode parent = (CxfNavigationTreeNode)parentNode;
			parent.refreshChildren(tree);
		}
	}
	
	/**
	 * Recharger les fils de ce noeud
	 * 
	 * @param tree
	 */
	public void refreshChildren(Tree tree) {
		// on supprime les enfants
		TreeNode[] children = tree.getChildren(this);
		// Children are removed and the flag reset before reloading, otherwise loadChilds would
		// return at once.
		tree.removeList(children);
		setAreChildsLoaded(false);
		loadChilds(tree);
	}

	/** Les accesseurs */
	public String getNodeTitle() {
		return getAttribute(NODE_TITLE);
	}

	public String getNodeID() {
		return getAttribute(NODE_ID);
	}

	private void setAreChildsLoaded(boolean value) {
		setAttribute(CHILDS_LOADED, value);
	}

	public boolean getAreChildsLoaded() {
		// An unset flag counts as not loaded.
		return getAttribute(CHILDS_LOADED)==null? false:getAttributeAsBoolean(CHILDS_LOADED);
	}
	
	private void setTreeDesc(CxfNavigationTreeDesc treeDesc) {
		setAttribute(TREE_DESC, treeDesc);
	}

	private CxfNavigationTreeDesc getTreeDesc() {
		// The description object is kept as a node attribute, so every node in the tree shares the
		// same one.
		return (CxfNavigationTreeDesc)getAttributeAsObject(TREE_DESC);
	}

	/**
	 * Retourne l'id de l'objet de ce noeud
	 */
	public String getObjID() {
		return getAttribute(OBJ_ID);
	}

	/**
	 * Retourne le type de l'objet de ce noeud
	 */
	public String getObjectType() {
		return getAttribute(OBJ_TYPE);
	}
}
