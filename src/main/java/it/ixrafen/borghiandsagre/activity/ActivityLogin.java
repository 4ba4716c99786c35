/*
 * Shows a login form, then the user's purchased coupons, then a single coupon with its QR code.
 * Each screen is an inner fragment swapped into one container. Login state starts from stored
 * preferences and is updated by login and logout. It decides the visible fragment and whether the
 * logout menu item appears. Each fragment records which screen it is in posizione, and the toolbar
 * back button reads it to go back one screen or close the activity.
 */
package it.ixrafen.borghiandsagre.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import it.ixrafen.borghiandsagre.R;
import it.ixrafen.borghiandsagre.adapter.ListaCouponAdapter;
import it.ixrafen.borghiandsagre.asynctask.ElencoCouponPerUtenteAsyncTask;
import it.ixrafen.borghiandsagre.asynctask.LoginAsyncTask;
import it.ixrafen.borghiandsagre.dao.UtenteDAO;
import it.ixrafen.borghiandsagre.dto.DtoCoupon;
import it.ixrafen.borghiandsagre.dto.DtoUtente;
import it.ixrafen.borghiandsagre.util.Util;
import it.ixrafen.borghiandsagre.util.dialog.AlertDialogFactory;
import it.ixrafen.borghiandsagre.util.dialog.BaseFragmentActivity;

public class ActivityLogin extends BaseFragmentActivity {

    private Toolbar mToolbar;
    /**
     * True when stored preferences report a logged-in user or after a successful login. Reset by
     * Logout and by a failing login attempt.
     */
    private boolean loggato;
    private DtoUtente dtoUtente;
    /**
     * Written by each fragment's onCreateView: 0 for login, 1 for the coupon list, 2 for the
     * detail. Read only by the toolbar navigation listener.
     */
    private int posizione;
    private String titoloActionBar;
    /**
     * The inflated login layout, handed to LoginAsyncTask as its view.
     */
    private View viewLogin;
    private View viewCoupon;

    public ActivityLogin() {
        titoloActionBar = "Borghi&Sagre";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved fragments are not restored: the inner fragments below cannot be rebuilt by the
        // system, and this method opens the first one again anyway.
        super.onCreate(null);
        setContentView(R.layout.activity_login);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Must run before the first FragmentLogin is created, since that fragment checks loggato
        // to decide whether to skip to the coupon list.
        setLoggato();

        mToolbar.setNavigationIcon(R.drawable.ic_arrow_left_bold_white_18dp);
        mToolbar.setNavigationContentDescription("Indietro");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For example, on the detail screen (2) back reopens the list. On the list (1) it
                // closes the activity when logged in, else it shows the login form.
                if (posizione == 1) {
                    if (loggato) {
                        finish();
                    } else {
                        apriFragmentNew(new FragmentLogin());
                    }
                } else if (posizione == 2) {
                    apriFragmentNew(new FragmentListaCoupon());
                } else if (posizione == 0) {
                    finish();
                }
            }
        });
        apriFragmentNew(new FragmentLogin());


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        MenuItem itemLogout = menu.findItem(R.id.action_logout);
        // Login and Logout call invalidateOptionsMenu, so this runs again and shows or hides
        // logout after each change of state.
        if (loggato) {
            itemLogout.setVisible(true);
        } else {
            itemLogout.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void Login(View view) {

        final EditText edLogin = (EditText) findViewById(R.id.EdLogin);
        final EditText edPassword = (EditText) findViewById(R.id.EdPassword);

        if (edLogin.getText().toString().equals("") || edPassword.getText().toString().equals("")) {
            String messaggio = "";
            if (edLogin.getText().toString().equals("") || edPassword.getText().toString().equals("")) {
                messaggio = "I seguenti campi sono obbligatori:";
                if (edLogin.getText().toString().equals(""))
                    messaggio += "\n -Login";
                if (edPassword.getText().toString().equals(""))
                    messaggio += "\n -Password";
            }
            AlertDialog adialog = new AlertDialog.Builder(ActivityLogin.this)
                    .setMessage(messaggio)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        // No action: the button only dismisses the dialog.
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .create();
            adialog.show();
        } else {
            Util.chiudiTastiera(getCurrentFocus(), getApplicationContext());
            try {
                if (Util.isConnected(this)) {
                    final LoginAsyncTask loginAsyncTask = new LoginAsyncTask(this, viewLogin);
                    loginAsyncTask.execute();
                    // When the task finishes, the user is marked logged in and the returned user
                    // is kept. The coupon list is then opened and the menu rebuilt to show logout.
                    loginAsyncTask.setOnFinishedListener(new LoginAsyncTask.OnFinishedListener() {
                        public void onFinished() {
                            loggato = true;
                            dtoUtente = loginAsyncTask.getDtoUtente();
                            apriFragmentNew(new FragmentListaCoupon());
                            invalidateOptionsMenu();
                        }
                    });

                } else {
                    AlertDialog alertDialog = AlertDialogFactory.newInstance(this, "Errore Rete");
                    alertDialog.show();

                }
            } catch (Exception e) {
                // Any exception thrown while starting the login shows a generic error and leaves
                // the user logged out.
                Log.e("stringa", e.getMessage(), e);
                AlertDialog alertDialog = AlertDialogFactory.newInstance(this, "Errore Generico");
                alertDialog.show();
                loggato = false;
            }

        }
    }

    /**
     * Logged in only when stored preferences exist and their user reports being logged in; a
     * missing record counts as logged out.
     */
    private void setLoggato() {
        UtenteDAO utenteDAO = new UtenteDAO(this);
        dtoUtente = utenteDAO.loadPreferences();
        if (dtoUtente != null && dtoUtente.isLoggato()) {
            loggato = true;
        } else {
            loggato = false;
        }
    }

    /**
     * The stored preferences are deleted after the login form is shown, so a later setLoggato
     * finds no logged-in user.
     */
    public void Logout(MenuItem item) {
        loggato = false;
        invalidateOptionsMenu();
        apriFragmentNew(new FragmentLogin());
        UtenteDAO dao = new UtenteDAO(this);
        dao.deletePreferences();

    }

    /**
     * Replaces whatever is in content_frame. The transaction is not added to the back stack, so
     * moving between screens relies on the toolbar listener and posizione.
     */
    private void apriFragmentNew(Fragment fragment) {
        getFragmentManager().
                beginTransaction().
                replace(R.id.content_frame, fragment).
                commit();
    }

    /**
     * When already logged in, it opens the coupon list instead and returns a null view, so it
     * shows nothing itself.
     */
    public class FragmentLogin extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = null;
            if (loggato) {
                apriFragmentNew(new FragmentListaCoupon());
            } else {
                posizione = 0;
                titoloActionBar = "Login";
                getSupportActionBar().setTitle(titoloActionBar);
                viewLogin = inflater.inflate(R.layout.fragment_login_with_padding, null);
                view = viewLogin;
            }
            return view;
        }
    }

    /**
     * Needs dtoUtente to be set and its client id to parse as an int, or Integer.parseInt throws.
     * The coupons load asynchronously and the list is filled when the task reports it has
     * finished.
     */
    public class FragmentListaCoupon extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            posizione = 1;
            titoloActionBar = "Coupon acquistati";
            getSupportActionBar().setTitle(titoloActionBar);
            View viewFragmentListaCoupon = inflater.inflate(R.layout.fragment_lista_coupon, null);
            final ElencoCouponPerUtenteAsyncTask elAst = new ElencoCouponPerUtenteAsyncTask(getActivity(), Integer.parseInt(dtoUtente.getIDCliente()));
            elAst.execute();
            final ListView listaCoupon = (ListView) viewFragmentListaCoupon.findViewById(R.id.Lista);


            elAst.setOnFinishedListener(new ElencoCouponPerUtenteAsyncTask.OnFinishedListener() {
                public void onFinished() {
                    // An empty result leaves the list without an adapter and shows a message
                    // instead.
                    if (elAst.getListaCoupon().size() != 0) {
                        listaCoupon.setAdapter(new ListaCouponAdapter(getApplicationContext(), R.layout.adapter_lista_coupon, elAst.getListaCoupon()));
                        listaCoupon.setOnItemClickListener(new ListaCouponClickListener(listaCoupon));

                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                .setMessage("Non hai acquistato coupon.")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Setting 0 makes the toolbar back button close the
                                        // activity, as on the login screen.
                                        posizione = 0;
                                    }
                                })
                                .create();
                        alertDialog.show();
                    }
                }
            });

            return viewFragmentListaCoupon;
        }


    }
    /**
     * Opens the detail fragment for the coupon the adapter holds at the clicked position.
     */
    private class ListaCouponClickListener implements AdapterView.OnItemClickListener {

        private ListView lista;

        public ListaCouponClickListener(ListView lista) {
            this.lista = lista;
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            apriFragmentNew(new FragmentDettaglioCoupon((DtoCoupon)lista.getAdapter().getItem(position)));


        }
    }

    /**
     * Receives its coupon through the constructor rather than through arguments.
     */
    public class FragmentDettaglioCoupon extends Fragment {

        private DtoCoupon dto;

        public FragmentDettaglioCoupon(DtoCoupon dto) {
            this.dto = dto;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Set before the login check, so back returns to the list even when the login form is
            // shown instead.
            posizione = 2;
            View view = null;
            if (loggato) {
                titoloActionBar = "Dettaglio";
                getSupportActionBar().setTitle(titoloActionBar);
                viewCoupon = inflater.inflate(R.layout.fragment_dettaglio_coupon, null);

                // prendo il riferimento alle varie TextView:
                TextView codice = (TextView) viewCoupon.findViewById(R.id.CodiceCoupon);
                TextView descrizione = (TextView) viewCoupon.findViewById(R.id.Descrizione);
                TextView nomestato = (TextView) viewCoupon.findViewById(R.id.Stato);

                // riempio quindi le TextView con i dati del coupon:
                codice.setText(codice.getText() + " " + dto.getCodiceCoupon());
                descrizione.setText(dto.getDescrizioneCoupon());
                // Code and state are appended after the label text already in the layout,
                // separated by a space.
                nomestato.setText(nomestato.getText() + " " + dto.getNomeStato());

                ImageView qrcode = (ImageView) viewCoupon.findViewById(R.id.QrCode);

                QRCodeWriter writer = new QRCodeWriter();
                try {
                    final int WIDTH=512;
                    final int HEIGTH=512;
                    // The QR code holds the security code and the description joined by "|",
                    // requested at 512 by 512 pixels.
                    BitMatrix bitMatrix = writer.encode(dto.getCodiceSicurezza() + "|" + dto.getDescrizioneCoupon(), BarcodeFormat.QR_CODE, WIDTH, HEIGTH);
                    // The bitmap is sized from the matrix that comes back, not from the requested
                    // constants.
                    int width = bitMatrix.getWidth();
                    int height = bitMatrix.getHeight();
                    Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    // Each matrix cell becomes one pixel: black when set, white otherwise.
                    for (int x = 0; x < width; x++) {
                        for (int y = 0; y < height; y++) {
                            bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                        }
                    }
                    qrcode.setImageBitmap(bmp);

                } catch (WriterException e) {
                    e.printStackTrace();
                }


                view = viewCoupon;
            } else {
                // Without a login, the login layout is shown, but posizione stays 2.
                viewLogin = inflater.inflate(R.layout.fragment_login_with_padding, null);
                view = viewLogin;
            }
            return view;
        }



    }


}
