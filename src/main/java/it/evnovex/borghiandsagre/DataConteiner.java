/*
 * Holds the events (Manifestazioni) and banners (Banners) for the map, loads them in sequence, and
 * clusters them into GroupMarker groups. caricaManifestazioni starts the chain; the FINISH message
 * for events calls caricaBanner, and the FINISH message for banners computes bounds and regroups.
 * Loader results arrive as messages on mHandler, which updates the flags and forwards the same
 * codes to mapHandler. The map reads bounds, groups and the per-frame lists of groups to draw from
 * the shared state. The bound setters and calculateMapDiagonale let a caller replace the bounds
 * computed from the points.
 */
package it.evnovex.borghiandsagre;

import android.os.Handler;
import android.os.Message;

import com.google.android.gms.maps.model.LatLng;

import it.evnovex.borghiandsagre.Entities.Banners;
import it.evnovex.borghiandsagre.Entities.Manifestazioni;
import it.evnovex.borghiandsagre.Util.DateHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataConteiner {
    /**
     * Internal code only: when it arrives on mHandler, it is forwarded to mapHandler as
     * FINISH_LOAD_MANIFESTAZIONI, so a cached result is announced without reloading or triggering
     * the banner load.
     */
    public static final int ALERT_MAPPA_FINISH_LOAD_MANIFESTAZIONI = 100;

    Manifestazioni manifestazioni;
    Banners banner;

    private ArrayList<Manifestazioni> ArrayManifestazioni;
    private ArrayList<Banners> ArrayBanner;

    /**
     * A flag becomes true only when its FINISH message is handled; together with the matching load
     * date it decides whether the cached list is reused.
     */
    protected boolean MANIFESTAZIONI_CARICATE = false;
    protected boolean BANNER_CARICATI = false;

    /**
     * The same codes are forwarded unchanged to mapHandler, so the map must handle these values.
     */
    public static final int FINISH_LOAD_MANIFESTAZIONI = 6;
    public static final int START_LOAD_MANIFESTAZIONI = 7;
    public static final int ABORT_LOAD_MANIFESTAZIONI = 8;

    public static final int FINISH_LOAD_BANNERS = 12;
    public static final int START_LOAD_BANNERS = 13;
    public static final int ABORT_LOAD_BANNERS = 14;


    protected boolean RICHIESTA_MANIFESTAZIONI_PENDING = false;
    protected boolean RICHIESTA_BANNER_PENDING = false;

    protected Date Oggi;



    /**
     * Static, so every instance shares them, but each constructor resets them, which makes the
     * first same-day check in a new instance fail.
     */
    protected static Date DATA_LOAD_MANIFESTAZIONI = new Date();
    protected static Date DATA_LOAD_BANNER = new Date();

    /**
     * Replaced by new lists on every RaggruppaMarker call; a reference taken earlier keeps the old
     * groups.
     */
    List<GroupMarker<Banners>> GroupBanner = new ArrayList<GroupMarker<Banners>>();
    List<GroupMarker<Manifestazioni>> GroupManifestazioni = new ArrayList<GroupMarker<Manifestazioni>>();

    private Handler mHandler;
    /**
     * Optional; every forward checks it for null, so loading works with no map attached.
     */
    protected Handler mapHandler;

    private DateHelper FunzioniData = new DateHelper();


    private double mapLatitudineNE;
    private double mapLatitudineSW;
    private double mapLongitudineNE;
    private double mapLongitudineSW;
    private double mapDiagonale;

    /**
     * The grouping distance is the bounds diagonal divided by this, e.g. a 4.8 degree diagonal
     * gives 0.4.
     */
    private final double MAP_DIVISIONE_DIAGONALE = 12;

    /**
     * Used until calculateMapDiagonale first runs.
     */
    private double DistanzaMinimaForGroup = 0.4;


    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the instance must
     * be built on a thread that has one, such as the UI thread.
     */
    public DataConteiner() {

        setHandler();
        Oggi = new Date();

        // Both flags are always false here, so both dates are always set from dataDiIeri, unequal
        // to Oggi until a FINISH stores Oggi.
        if (!MANIFESTAZIONI_CARICATE) {
            DATA_LOAD_MANIFESTAZIONI=FunzioniData.dataDiIeri();
        }

        if (!BANNER_CARICATI) {
            DATA_LOAD_BANNER=FunzioniData.dataDiIeri();
        }
    }

    public double getMapLatitudineSW() {
        return mapLatitudineSW;
    }

    public void setMapLatitudineSW(double mapLatitudineSW) {
        this.mapLatitudineSW = mapLatitudineSW;
    }

    public double getMapLongitudineSW() {
        return mapLongitudineSW;
    }

    public void setMapLongitudineSW(double mapLongitudineSW) {
        this.mapLongitudineSW = mapLongitudineSW;
    }

    public double getMapLatitudineNE() {
        return mapLatitudineNE;
    }

    public void setMapLatitudineNE(double mapLatitudineNE) {
        this.mapLatitudineNE = mapLatitudineNE;
    }

    public double getMapLongitudineNE() {
        return mapLongitudineNE;
    }

    public void setMapLongitudineNE(double mapLongitudineNE) {
        this.mapLongitudineNE = mapLongitudineNE;
    }

    public double getMapDiagonale() {
        return mapDiagonale;
    }

    public void setMapDiagonale(double mapDiagonale) {
        this.mapDiagonale = mapDiagonale;
    }

    /**
     * These return the live fields, not copies, and stay null until their FINISH message has been
     * handled.
     */
    public ArrayList<Manifestazioni> getArrayManifestazioni() {
        return ArrayManifestazioni;
    }

    public ArrayList<Banners> getArrayBanner() {
        return ArrayBanner;
    }

    public List<GroupMarker<Banners>> getGroupBanner() {
        return GroupBanner;
    }

    public List<GroupMarker<Manifestazioni>> getGroupManifestazioni() {
        return GroupManifestazioni;
    }

    public void setMapHandler(Handler h) {
        mapHandler = h;
    }


    private void setHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case FINISH_LOAD_MANIFESTAZIONI:
                        // The list is read from the loader only now, after it reports FINISH;
                        // caricaBanner runs last so the banner step can reuse the loader's XML.
                        ArrayManifestazioni = manifestazioni.getManifestazioni();
                        MANIFESTAZIONI_CARICATE = true;
                        DATA_LOAD_MANIFESTAZIONI = Oggi;
                        RICHIESTA_MANIFESTAZIONI_PENDING = false;
                        if (mapHandler != null) mapHandler.sendEmptyMessage(FINISH_LOAD_MANIFESTAZIONI);
                        caricaBanner();
                        break;
                    case START_LOAD_MANIFESTAZIONI:
                        RICHIESTA_MANIFESTAZIONI_PENDING = true;
                        if (mapHandler != null) mapHandler.sendEmptyMessage(START_LOAD_MANIFESTAZIONI);
                        break;
                    case ABORT_LOAD_MANIFESTAZIONI:
                        RICHIESTA_MANIFESTAZIONI_PENDING = false;
                        if (mapHandler != null) mapHandler.sendEmptyMessage(ABORT_LOAD_MANIFESTAZIONI);
                        break;
                    case START_LOAD_BANNERS:
                        RICHIESTA_BANNER_PENDING = true;
                        if (mapHandler != null) mapHandler.sendEmptyMessage(START_LOAD_BANNERS);
                        break;
                    case FINISH_LOAD_BANNERS:
                        ArrayBanner = banner.getBanners();
                        BANNER_CARICATI = true;
                        DATA_LOAD_BANNER = Oggi;
                        RICHIESTA_BANNER_PENDING = false;
                        calculateDiagonaleDaPunti(); //calcolo i limiti della mappa dai punti caricati prima di raggruppare i marker
                        RaggruppaMarker();
                        if (mapHandler != null) mapHandler.sendEmptyMessage(FINISH_LOAD_BANNERS);
                        break;
                    case ABORT_LOAD_BANNERS:
                        RICHIESTA_BANNER_PENDING = false;
                        if (mapHandler != null) mapHandler.sendEmptyMessage(ABORT_LOAD_BANNERS);
                        break;
                    // Produced only by the cached path in caricaManifestazioni; the banner chain
                    // is not restarted there.
                    case ALERT_MAPPA_FINISH_LOAD_MANIFESTAZIONI:
                        if (mapHandler != null) mapHandler.sendEmptyMessage(FINISH_LOAD_MANIFESTAZIONI);
                        break;
                }
            }
        };
    }

    /**
     * Sets the bounds to the box enclosing every banner and event, then derives the grouping
     * distance. Both lists must be non-null. With both empty the sentinels survive, giving a
     * north-east latitude of -2147.483648 plus the margin and a south-west one of 2147.483647
     * minus it.
     */
    private void calculateDiagonaleDaPunti() {

        double minLatatitudine = 0;
        double minLongitudine = 0;
        double maxLatatitudine = 0;
        double maxLongitudine = 0;

        int workLatitudine;
        int workLongitudine;
        int MaxLatitudine = Integer.MIN_VALUE;
        int MinLatitudine = Integer.MAX_VALUE;
        int MaxLongitudine = Integer.MIN_VALUE;
        int MinLongitudine = Integer.MAX_VALUE;

        for (Banners elem : ArrayBanner) {
            // The cast truncates toward zero to whole micro-degrees, e.g. 41.9123456789 becomes
            // 41912345.
            workLatitudine = (int) (elem.getLatitudine() * 1E6);
            workLongitudine = (int) (elem.getLongitudine() * 1E6);

            MaxLatitudine = Math.max(workLatitudine, MaxLatitudine);
            MinLatitudine = Math.min(workLatitudine, MinLatitudine);
            MaxLongitudine = Math.max(workLongitudine, MaxLongitudine);
            MinLongitudine = Math.min(workLongitudine, MinLongitudine);
        }


        for (Manifestazioni elem : ArrayManifestazioni) {
            workLatitudine = (int) (elem.getLatitudine() * 1E6);
            workLongitudine = (int) (elem.getLongitudine() * 1E6);

            MaxLatitudine = Math.max(workLatitudine, MaxLatitudine);
            MinLatitudine = Math.min(workLatitudine, MinLatitudine);
            MaxLongitudine = Math.max(workLongitudine, MaxLongitudine);
            MinLongitudine = Math.min(workLongitudine, MinLongitudine);
        }

        minLatatitudine = MinLatitudine / 1E6;
        minLongitudine = MinLongitudine / 1E6;
        maxLatatitudine = MaxLatitudine / 1E6;
        maxLongitudine = MaxLongitudine / 1E6;

        // The truncation loses under one micro-degree, so widening the box by one keeps the
        // extreme points inside isPuntoDaDisegnare's inclusive test.
        double margine=0.000001;

        mapLatitudineNE = maxLatatitudine+margine;
        mapLatitudineSW = minLatatitudine-margine;
        mapLongitudineNE = maxLongitudine+margine;
        mapLongitudineSW = minLongitudine-margine;

        calculateMapDiagonale();
    }

    /**
     * Uses a plain Euclidean diagonal in degrees. Example: latitudes 41.9 to 45.4 and longitudes
     * 9.2 to 12.5 give sqrt(3.5² + 3.3²) ≈ 4.81, so the distance is about 0.40.
     */
    public void calculateMapDiagonale() {
        //calcolo la diagonale per determinare la distanza minima per il raggruppamento dei marker
        mapDiagonale=Math.sqrt(Math.pow(mapLatitudineNE-mapLatitudineSW,2)+Math.pow(mapLongitudineNE-mapLongitudineSW,2));
        DistanzaMinimaForGroup =mapDiagonale/MAP_DIVISIONE_DIAGONALE;
    }



    /**
     * Always queues START first. It reuses the cached list only if the period is unchanged and the
     * last load was stored with this instance's Oggi; otherwise the loader fetches again and
     * replies on mHandler.
     */
    public void caricaManifestazioni(String PeriodoRicerca) {


        mHandler.sendEmptyMessage(START_LOAD_MANIFESTAZIONI);

        // SEARCH_MODE is static on Manifestazioni, so the period is shared by all loaders; a
        // changed period forces a reload.
        if (!Manifestazioni.getSEARCH_MODE().equals(PeriodoRicerca)) {
            //metto a false lo stato per ricaricare i dati del nuovo periodo richiesto
            MANIFESTAZIONI_CARICATE=false;
        }

        Manifestazioni.setSEARCH_MODE(PeriodoRicerca);

        if (MANIFESTAZIONI_CARICATE && Oggi.equals(DATA_LOAD_MANIFESTAZIONI)) {
            if (manifestazioni.getManifestazioni()!=null) mHandler.sendEmptyMessage(ALERT_MAPPA_FINISH_LOAD_MANIFESTAZIONI);
        } else {

            // The loader object is kept and reused; only a cache miss calls CaricaDati.
            if (manifestazioni == null) manifestazioni = new Manifestazioni();
            manifestazioni.setMainHandler(mHandler);
            manifestazioni.CaricaDati();
        }
    }

    /**
     * Dereferences manifestazioni, so caricaManifestazioni must have run first; it is normally
     * reached from the events' FINISH message.
     */
    public void caricaBanner() {
        mHandler.sendEmptyMessage(START_LOAD_BANNERS);

        // RICHIESTA_BANNER_PENDING is read before the START queued above is handled, so it
        // reflects an earlier request; a same-day load is answered with FINISH, which regroups the
        // current ArrayBanner, and a pending one regroups when its own FINISH arrives.
        if (BANNER_CARICATI && Oggi.equals(DATA_LOAD_BANNER)) {
            mHandler.sendEmptyMessage(FINISH_LOAD_BANNERS);
        } else if (!RICHIESTA_BANNER_PENDING) {
            if (banner == null) banner = new Banners();
            banner.setMainHandler(mHandler);

            // When the events loader holds XML, the banners are parsed from it instead of being
            // downloaded again.
            if (manifestazioni.getXml().equals("")) {
                banner.CaricaDati();
            } else {
                banner.ParseXml(manifestazioni.getXml());
            }
        }
    }


    /**
     * Brackets the work with START and FINISH grouping messages to the map. Each list is grouped
     * only if its flag is set and it is non-empty. The result depends on list order.
     */
    public void RaggruppaMarker() {

        if (mapHandler != null) mapHandler.sendEmptyMessage(Mappa.START_RAGGRUPPA_MARKER);

        GroupBanner = new ArrayList<GroupMarker<Banners>>();
        GroupManifestazioni = new ArrayList<GroupMarker<Manifestazioni>>();

        if (BANNER_CARICATI && ArrayBanner.size()>0) {
            for (Banners elem : ArrayBanner) {
                PutBannerInGroup(elem);
            }
        }

        if (MANIFESTAZIONI_CARICATE && ArrayManifestazioni.size()>0) {
            for (Manifestazioni elem : ArrayManifestazioni) {
                PutManifestazioneInGroup(elem);
            }
        }

        if (mapHandler != null) mapHandler.sendEmptyMessage(Mappa.FINISH_RAGGRUPPA_MARKER);

    }

    /**
     * First-fit: the point joins the first group whose Add accepts it at DistanzaMinimaForGroup,
     * else starts a new group; later groups are never tried once one accepts.
     */
    private void PutBannerInGroup(Banners punto) {

        boolean aggiunto = false;

        if (GroupBanner.size() > 0) {
            for (GroupMarker<Banners> listaFiglio : GroupBanner) {
                if (listaFiglio.Add(punto, DistanzaMinimaForGroup)) {
                    aggiunto = true;
                    break;
                }
            }
            if (!aggiunto) {
                NewGroupBanner(punto);
            }
        } else {
            NewGroupBanner(punto);
        }
    }

    /**
     * The first Add into an empty group is made with the same distance; its return value is
     * ignored.
     */
    private void NewGroupBanner(Banners elem) {
        GroupMarker<Banners> NewGroupBanner = new GroupMarker<Banners>();
        NewGroupBanner.Add(elem, DistanzaMinimaForGroup);
        GroupBanner.add(NewGroupBanner);
    }

    private void PutManifestazioneInGroup(Manifestazioni punto) {

        boolean aggiunto = false;

        if (GroupManifestazioni.size() > 0) {
            for (GroupMarker<Manifestazioni> listaFiglio : GroupManifestazioni) {
                if (listaFiglio.Add(punto, DistanzaMinimaForGroup)) {
                    aggiunto = true;
                    break;
                }
            }
            if (!aggiunto) {
                NewGroupManifestazione(punto);
            }
        } else {
            NewGroupManifestazione(punto);
        }
    }

    private void NewGroupManifestazione(Manifestazioni elem) {
        GroupMarker<Manifestazioni> NewGroupManifestazione = new GroupMarker<Manifestazioni>();
        NewGroupManifestazione.Add(elem, DistanzaMinimaForGroup);
        GroupManifestazioni.add(NewGroupManifestazione);
    }


    /**
     * Inclusive on all four edges of the current bounds, which a caller may have replaced through
     * the setters.
     */
    private boolean isPuntoDaDisegnare(LatLng punto) {
        boolean bolReturn= false;

        if (punto.latitude >= mapLatitudineSW
                && punto.latitude <= mapLatitudineNE
                && punto.longitude >= mapLongitudineSW
                && punto.longitude <= mapLongitudineNE) {
            bolReturn=true;
        }

        return bolReturn;
    }

    /**
     * Builds a new list of groups that are not yet drawn and whose midpoint falls inside the
     * bounds; marking a group as drawn is left to the caller, so undrawn groups come back on the
     * next call.
     */
    public  List<GroupMarker<Banners>> getBannerPointForMap() {

        List<GroupMarker<Banners>> GroupBannerToMap = new ArrayList<GroupMarker<Banners>>();

        if (GroupBanner.size() > 0) {
            for (GroupMarker<Banners> listaFiglio : GroupBanner) {
                if (!listaFiglio.isDisegnata() && isPuntoDaDisegnare(listaFiglio.getPuntoMedio())) {
                    GroupBannerToMap.add(listaFiglio);
                }
            }
        }
        return GroupBannerToMap;
    }

    public List<GroupMarker<Manifestazioni>> getManifestazioniPointForMap() {

        List<GroupMarker<Manifestazioni>> GroupManifestazioniToMap = new ArrayList<GroupMarker<Manifestazioni>>();

        if (GroupManifestazioni.size() > 0) {
            for (GroupMarker<Manifestazioni> listaFiglio : GroupManifestazioni) {
                if (!listaFiglio.isDisegnata() && isPuntoDaDisegnare(listaFiglio.getPuntoMedio())) {
                    GroupManifestazioniToMap.add(listaFiglio);
                }
            }
        }
        return GroupManifestazioniToMap;
    }

    /**
     * Counts groups, not events, so it stays false until RaggruppaMarker has run with loaded
     * events.
     */
    public Boolean manifestazioniExist() {
        return getGroupManifestazioni().size() > 0;
    }
}
