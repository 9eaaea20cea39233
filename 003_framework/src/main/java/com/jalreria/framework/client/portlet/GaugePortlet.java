package com.jalreria.framework.client.portlet;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.vizualisation.CXGauge;
import com.smartgwt.client.widgets.layout.HLayout;

/**
 * Classe permettant de gerer une jauge en tant que portlet
 */
public class GaugePortlet extends CxfPortletWin
{
    /**
     * Current horizontal row of gauges; addGaugeVertical() replaces it with a new row.
     */
    private HLayout gaugeLayout = new HLayout();

    /**
     * Constructeur
     */
    public GaugePortlet()
    {
        // Empty prefix gives a title made only of the user title; the factory builds a portlet
        // with no gauge.
        super("");

        mainLayout.addMember(gaugeLayout);
    }

    /**
     * Ajout une jauge et son titre
     *
     * @param pMaxValue      valeur maximum
     * @param pCurrentValue  valeur courante
     * @param pTitle le titre de la jauge
     */
    public GaugePortlet(Integer pMaxValue, Integer pCurrentValue, String pTitle)
    {
        super(pTitle);

        CXGauge gauge = CxfClientUtils.createGaugeSimple(pMaxValue, pCurrentValue, pTitle);
        gaugeLayout.addMember(gauge);

        mainLayout.addMember(gaugeLayout);
    }

    /**
     * Ajout une jauge et son titre horizontal
     *
     * @param pMaxValue      valeur maximum
     * @param pCurrentValue  valeur courante
     * @param pTitle le titre de la jauge
     */
    public void addGaugeHorizontal(Integer pMaxValue, Integer pCurrentValue, String pTitle)
    {
        // Adds to the current row, beside the previous gauge.
        CXGauge gauge = CxfClientUtils.createGaugeSimple(pMaxValue, pCurrentValue, pTitle);
        gaugeLayout.addMember(gauge);
    }

    /**
     * Ajout une jauge et son titre vertical
     *
     * @param pMaxValue      valeur maximum
     * @param pCurrentValue  valeur courante
     * @param pTitle le titre de la jauge
     */
    public void addGaugeVertical(Integer pMaxValue, Integer pCurrentValue, String pTitle)
    {
        // Starts a new row below the others; later horizontal additions go into this row.
        gaugeLayout = new HLayout();
        CXGauge gauge = CxfClientUtils.createGaugeSimple(pMaxValue, pCurrentValue, pTitle);
        gaugeLayout.addMember(gauge);

        mainLayout.addMember(gaugeLayout);
    }

    /**
     * Methode renvoyant la fabrique du portlet de jauge
     *
     * @return l'objet fabrique
     */
    public static CxfPortletWin.PortletFactory<GaugePortlet> getFactory()
    {
        return new PortletFactory<GaugePortlet>()
        {
            public Class<GaugePortlet> getPortletClass()
            {
                return GaugePortlet.class;
            }

            public String getKey()
            {
                return "cxfPortlet.gaugePortlet";
            }

            public String getIcon()
            {
                return null;
            }

            public GaugePortlet createPortlet()
            {
                return new GaugePortlet();
            }

            public boolean isSingleton()
            {
                // Only one gauge portlet is allowed.
                return true;
            }
        };
    }
}
