package Statistiques;

import Varuna.Centrale;

import java.io.IOException;

// Load rate of a centrale, in %
public class STATMitra_DIVERS_TauxCharge extends STATMitra_DIVERS {

    private static final long serialVersionUID = 1L;

    public STATMitra_DIVERS_TauxCharge(Centrale centrale, int echantillonnageMax) throws IOException
    {
        super(centrale, echantillonnageMax);
    }

    @Override
    public void miseAJour(boolean forceMAJ, boolean avecGraphe, int periode)
    {
        if (avecGraphe)
        {
            updatedataSerie();
        }
    }

    // The text read as a number, rounded. For example "42.5" gives 43; "abc" throws.
    @Override
    public int getValeur(String texte) throws Exception
    {
        return Math.round(Float.parseFloat(texte));
    }

    @Override
    public String getNom()
    {
        return "Taux de charge";
    }

    @Override
    public String getNomExport()
    {
        return Centrale.get_Nom() + " - " + getNom();
    }
}
