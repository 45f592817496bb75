package Statistiques;

import Varuna.Centrale;

import java.io.IOException;

// A kind of statistic whose journal stores a float after each time
public abstract class STATMitra_PUISS extends STATMitra {

    private static final long serialVersionUID = 1L;

    public STATMitra_PUISS(Centrale centrale, int echantillonnageMax) throws IOException
    {
        super(centrale, echantillonnageMax);
    }
}
