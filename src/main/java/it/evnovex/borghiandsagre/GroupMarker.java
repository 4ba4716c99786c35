/*
 * Groups nearby map items, either Manifestazioni or Banners, into one map marker and carries the
 * group through a Parcel. Items join through Add, which accepts an item when the group is empty or
 * when some member lies closer than the given threshold. The first call to getLista, getPuntoMedio
 * or get computes the average position once and randomly nudges members that share exact
 * coordinates with another member. getMarkerOption builds the marker from that midpoint and caches
 * it, so later additions are not reflected in either value.
 */
package it.evnovex.borghiandsagre;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import it.evnovex.borghiandsagre.Entities.Banners;
import it.evnovex.borghiandsagre.Entities.Manifestazioni;
import it.evnovex.borghiandsagre.Util.MyApplication;
import it.evnovex.borghiandsagre.Util.MyImageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * T is never checked: the type tests look only at the first element, and each CanAdd loop casts
 * every member to the type being added.
 */
public class GroupMarker<T> implements Parcelable {

    private List<T> lista = new ArrayList<T>();
    /**
     * Only stored, parcelled and returned here; callers set it through setDisegnata.
     */
    private boolean disegnata = false;
    private LatLng puntoMedio;
    private MarkerOptions markerOption;
    /**
     * Set by preparaLista and never cleared, so elements added after the first getLista or
     * getPuntoMedio call are neither averaged into puntoMedio nor jittered.
     */
    private boolean listaPronta=false;
    /**
     * Jitter divisor: (random - 0.5) / 700 gives offsets in roughly [-0.000714, +0.000714)
     * degrees.
     */
    private final int DIVISORE_SPLIT_POINT=700;

    public GroupMarker() {
    }

    /**
     * An empty group answers false here and in IsGroupOfBanner, so neither kind applies until
     * something is added.
     */
    public boolean IsGroupOfManifestazioni(){
        return lista.size()>0 && lista.get(0) instanceof Manifestazioni;
    }

    public boolean IsGroupOfBanner(){
        return lista.size()>0 && lista.get(0) instanceof Banners;
    }

    public List<T> getLista(){
        if (!listaPronta) preparaLista();
        return lista;
    }

    public boolean isDisegnata() {
        return disegnata;
    }

    public void setDisegnata(boolean disegnata) {
        this.disegnata = disegnata;
    }

    public LatLng getPuntoMedio() {
        if (!listaPronta) preparaLista();
        return puntoMedio;
    }

    /**
     * Returns whether the banner was accepted; the cast to T is unchecked.
     */
    public boolean Add(Banners element,double DistanzaMinimaForGroup){
        boolean result =false;
        if (CanAdd(element,DistanzaMinimaForGroup))
        {
            lista.add((T)element);
            result=true;
        }
        return result;
    }

    public boolean Add(Manifestazioni element,double DistanzaMinimaForGroup){
        boolean result =false;
        if (CanAdd(element,DistanzaMinimaForGroup))
        {
            lista.add((T)element);
            result=true;
        }
        return result;
    }

    /**
     * Single-linkage test on raw latitude/longitude degrees: being close to any one member is
     * enough. Example with threshold 0.01, member (45.0, 9.0), element (45.006, 9.008): dx 0.006,
     * dy 0.008, distance 0.01, which is not strictly less, so the element is rejected. A member
     * that is not a Banners throws ClassCastException.
     */
    private boolean CanAdd(Banners element,double DistanzaMinimaForGroup){
        boolean result=true;
        if (lista.size()!=0)
        {
            result=false;
            for (T item : lista) {
                double innerX=element.getLatitudine()-((Banners)item).getLatitudine();
                double innerY=element.getLongitudine()-((Banners)item).getLongitudine();
                double distance = Math.sqrt(Math.pow(innerX,2) + Math.pow(innerY,2));
                if (distance< DistanzaMinimaForGroup) {
                    result=true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Same rule as the Banners overload, with every member cast to Manifestazioni.
     */
    private boolean CanAdd(Manifestazioni element,double DistanzaMinimaForGroup){
        boolean result=true;
        if (lista.size()!=0)
        {
            result=false;
            for (T item : lista) {
                double innerX=element.getLatitudine()-((Manifestazioni)item).getLatitudine();
                double innerY=element.getLongitudine()-((Manifestazioni)item).getLongitudine();
                double distance = Math.sqrt(Math.pow(innerX,2) + Math.pow(innerY,2));
                if (distance< DistanzaMinimaForGroup) {
                    result=true;
                    break;
                }
            }
        }
        return result;
    }

    //Controllo per vedere se in lista esiste già un banner con
    // stesse coordinate del passato (ma con id diverso)
    private boolean checkBannerOnSameCoord(Banners banner){
        boolean result=false;
        if (lista.size()>0) {
            for (T item : lista) {
                Banners actual= null;
                if (item instanceof Banners){
                    actual =(Banners) item;
                    if (actual.getId()!=banner.getId()){
                        // equals on the coordinate objects needs an exact match, so items even
                        // slightly apart are not treated as stacked.
                        if (actual.getLatitudine().equals(banner.getLatitudine()) &&
                                actual.getLongitudine().equals(banner.getLongitudine())){
                            result=true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }


    //Controllo per vedere se in lista esiste già una manifestazione con
    // stesse coordinate del passato (ma con id diverso)
    private boolean checkManifestazioniOnSameCoord(Manifestazioni manifestazione){
        boolean result=false;
        if (lista.size()>0) {
            for (T item : lista) {
                Manifestazioni actual= null;
                if (item instanceof Manifestazioni){
                    actual = (Manifestazioni) item;
                    if (actual.getId()!=manifestazione.getId()){
                        if (actual.getLatitudine().equals(manifestazione.getLatitudine()) &&
                                actual.getLongitudine().equals(manifestazione.getLongitudine())){
                            result=true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Sums every member's coordinates for the average, and moves any member that shares its exact
     * position with another member. Members are checked against the list as already modified, so
     * for two stacked items the first is jittered and the second then usually no longer matches
     * and stays put. Example midpoint: (45.0, 9.0) and (45.2, 9.4) give (45.1, 9.2).
     */
    private void preparaLista(){
        double sommaLat=0;
        double sommaLon=0;
        LatLng latlng=null;

        if (lista.size()>0) {
            for (T item : lista) {
                if (item instanceof Manifestazioni){
                    Manifestazioni manifestazione= (Manifestazioni) item;
                    // Coordinates are summed before any jitter, so the midpoint uses the original
                    // positions.
                    sommaLat += manifestazione.getLatitudine();
                    sommaLon += manifestazione.getLongitudine();
                    if (checkManifestazioniOnSameCoord(manifestazione)){
                        manifestazione.setLatitudine(getNewCoordinata(manifestazione.getLatitudine()));
                        manifestazione.setLongitudine(getNewCoordinata(manifestazione.getLongitudine()));
                    }
                }
                if (item instanceof Banners){
                    Banners banner= (Banners) item;
                    sommaLat += banner.getLatitudine();
                    sommaLon += banner.getLongitudine();
                    if (checkBannerOnSameCoord(banner)){
                        banner.setLatitudine(getNewCoordinata(banner.getLatitudine()));
                        banner.setLongitudine(getNewCoordinata(banner.getLongitudine()));
                    }
                }
                // Recomputed on each pass but always divided by the full size, so only the value
                // after the last item is the true average.
                latlng=new LatLng(sommaLat/lista.size(),sommaLon/lista.size());
            }
        }
        else
            latlng=new LatLng(0,0);
        puntoMedio=latlng;
        listaPronta=true;
    }

    /**
     * The result is a float, so near 45 degrees it is rounded to steps of about 0.0000038.
     * Example: random 0.85 gives 0.35 / 700 = 0.0005 added.
     */
    private float getNewCoordinata(double actualCoordinata){
        double randomValue =  ((Math.random()) - 0.5) / DIVISORE_SPLIT_POINT;
        return (float)(actualCoordinata + randomValue );
    }

    /**
     * Built only on the first call and cached afterwards; an empty group returns null.
     * getPuntoMedio here triggers preparaLista if it has not run yet.
     */
    public MarkerOptions getMarkerOption(Activity activity) {
        int intMarginLeftForGroup2Cifre=0;
        if (markerOption==null) {

            MyImageManager imageManager = new MyImageManager();
            //Dimensione device
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            //Margine sinistro per centrare testo nei groupMarker
            int dpMarginLeftForGroup2Cifre =10 ;
            // Converts 10 dp to pixels; for example, a density of 2.0 gives a 20 px margin.
            intMarginLeftForGroup2Cifre = (int) (dpMarginLeftForGroup2Cifre * metrics.density);

            if (lista.size() > 0) {
                if (lista.get(0) instanceof Manifestazioni) {
                    //Singola manifestazione
                    if (lista.size() == 1) {
                        Manifestazioni manifestazione = (Manifestazioni) lista.get(0);
                        //Rendo meno visibili i marker delle manifestazioni non in corso
                        int alpha=255;
                        String formatoMarker="";
                        // Events not in progress get alpha 160 of 255 and the "mini" icon format.
                        if (!manifestazione.isInCorso()) {
                            alpha = 160;
                            formatoMarker="mini";
                        }

                        LayoutInflater inflater =
                                (LayoutInflater) MyApplication.getAppContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);

                        View MioMarkerView = inflater.inflate(R.layout.custom_marker,null);
                        ImageView imgMarker = (ImageView) MioMarkerView.findViewById(R.id.imgMarker);

                        imgMarker.setImageBitmap(imageManager.GetBitMapTipologia(manifestazione.getGenere(),formatoMarker,metrics.scaledDensity));
                        // The alpha is applied to the drawable that holds the bitmap just set, so
                        // it must come after setImageBitmap.
                        imgMarker.getDrawable().setAlpha(alpha);
                        markerOption=new MarkerOptions()
                                .position(getPuntoMedio())
                                .title(manifestazione.getBorgo())
                                .snippet(manifestazione.getManifestazione())
                                .icon(BitmapDescriptorFactory.fromBitmap(MyImageManager.createDrawableFromView(activity, MioMarkerView)));
                    }
                    else{
                        LayoutInflater inflater =
                                (LayoutInflater) MyApplication.getAppContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
                        View MioMarkerView = inflater.inflate(R.layout.custom_marker_group,null);
                        ImageView imgMarker = (ImageView) MioMarkerView.findViewById(R.id.imgGroupMarker);
                        imgMarker.setImageResource(R.drawable.group_manifestazioni);
                        TextView txtMarker = (TextView) MioMarkerView.findViewById(R.id.txtGroupMarker);

                        // Two-digit counts and above get the extra top and left margin to keep the
                        // number centred.
                        if (lista.size()>9){
                            RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                            llp.setMargins(intMarginLeftForGroup2Cifre, intMarginLeftForGroup2Cifre, 0, 0);
                            txtMarker.setLayoutParams(llp);
                        }

                        // Counts of 100 or more also shrink the text to 15sp.
                        if (lista.size()>99)
                            txtMarker.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);


                        txtMarker.setText(lista.size() + "");



                        markerOption = new MarkerOptions()
                                .position(getPuntoMedio())
                                .title(lista.size() + "" +" BManifestazioni in quest'area")
                                .snippet("")
                                .icon(BitmapDescriptorFactory.fromBitmap(MyImageManager.createDrawableFromView(activity, MioMarkerView)));
                    }
                }
                // The first element decides the kind, so at most one of the two branches runs.
                if (lista.get(0) instanceof Banners) {
                    //Singolo banner
                    if (lista.size() == 1) {
                        Banners banner = (Banners) lista.get(0);
                        LayoutInflater inflater =
                                (LayoutInflater) MyApplication.getAppContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);

                        View MioMarkerView = inflater.inflate(R.layout.custom_marker,null);
                        ImageView imgMarker = (ImageView) MioMarkerView.findViewById(R.id.imgMarker);

                        // Single banners use an icon chosen by banner type code and are not
                        // dimmed.
                        imgMarker.setImageBitmap(imageManager.GetBitMapPoi(banner.getCodTipoBanner(),metrics.scaledDensity));

                        markerOption=new MarkerOptions()
                                .position(getPuntoMedio())
                                .title(banner.getMarchio())
                                .snippet(banner.getIndirizzo())
                                .icon(BitmapDescriptorFactory.fromBitmap(MyImageManager.createDrawableFromView(activity, MioMarkerView)));
                    }
                    else{
                        LayoutInflater inflater =
                                (LayoutInflater) MyApplication.getAppContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
                        View MioMarkerView = inflater.inflate(R.layout.custom_marker_group,null);
                        ImageView imgMarker = (ImageView) MioMarkerView.findViewById(R.id.imgGroupMarker);
                        imgMarker.setImageResource(R.drawable.group_banner);
                        TextView txtMarker = (TextView) MioMarkerView.findViewById(R.id.txtGroupMarker);

                        // Same count-dependent margin and text-size rules as the Manifestazioni
                        // group.
                        if (lista.size()>9){
                            RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                            llp.setMargins(intMarginLeftForGroup2Cifre, intMarginLeftForGroup2Cifre, 0, 0);
                            txtMarker.setLayoutParams(llp);
                        }

                        if (lista.size()>99)
                            txtMarker.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);

                        txtMarker.setText(lista.size() + "");
                        markerOption = new MarkerOptions()
                                .position(getPuntoMedio())
                                .title(lista.size() + "" +" Banner/Poi in quest'area")
                                .snippet("")
                                .icon(BitmapDescriptorFactory.fromBitmap(MyImageManager.createDrawableFromView(activity, MioMarkerView)));
                    }
                }
            }
        }
        return markerOption;
    }


    /**
     * Goes through getLista, so the first access also runs preparaLista.
     */
    public Object get(int index){
        return getLista().get(index);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the read order in the Parcel constructor exactly.
        out.writeList(lista);
        out.writeByte((byte) (disegnata ? 1 : 0));
        out.writeByte((byte) (listaPronta ? 1 : 0));
        out.writeParcelable(puntoMedio,flags);
        out.writeParcelable(markerOption, flags);
    }

    /**
     * Restores every group as GroupMarker<Object>, since the element type is not recorded in the
     * Parcel.
     */
    public static final Parcelable.Creator<GroupMarker<?>> CREATOR = new Parcelable.Creator<GroupMarker<?>>() {

        @SuppressWarnings("unchecked")
        public GroupMarker<?> createFromParcel(Parcel in) {
            return new GroupMarker<Object>(in);
        }

        public GroupMarker[] newArray(int size) {
            return new GroupMarker[size];
        }
    };

    private GroupMarker(Parcel in) {
        // Appends into the empty list set up by the field initializer, resolving element classes
        // with this class's loader.
        in.readList(lista, GroupMarker.class.getClassLoader());
        disegnata = in.readByte() == 1;
        listaPronta = in.readByte() == 1;
        puntoMedio = in.readParcelable(GroupMarker.class.getClassLoader());
        markerOption = in.readParcelable(GroupMarker.class.getClassLoader());
    }
}
