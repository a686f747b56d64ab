/*
 * Shows a Google map of payment terminals in one of three modes, chosen by the "checkStatus"
 * intent extra: following the device location (0), showing a given terminal's coordinates (1), or
 * marking a point the user dragged the map to (2). Each onResume builds the map once if needed and
 * calls updateMapData, which clears the map and, for the current mode, moves the camera, starts or
 * stops location updates and calls putMarkers to draw points loaded through UtilDb. The activity
 * is both the LocationManager's listener and the map's LocationSource, so each fix is passed on to
 * the map and redraws the nearest terminals. A touch that ends with the camera moved switches to
 * mode 2, and the menu actions return to mode 0 or toggle the satellite view.
 */
package ua.bridera.clientandroie.activities;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import ua.bridera.clientandroie.App;
import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.multyfields.Point;
import ua.bridera.clientandroie.utils.UtilDb;
import ua.bridera.clientandroie.utils.UtilWeb;

public class ActTerminalsMap extends BasicActivity implements LocationListener, LocationSource {

    private GoogleMap mMap;
    /**
     * Camera target captured on ACTION_DOWN and compared on ACTION_UP in dispatchTouchEvent to
     * tell a pan from a tap.
     */
    private LatLng lastMapCenter = new LatLng(0, 0);
    /**
     * Camera target used in mode 0 until the first fix arrives, shown at zoom 5.
     */
    private LatLng latLngUkrainCenter = new LatLng(48.35, 31.166667);
    /**
     * Read from the "mLat" and "mLng" extras and used only in mode 1, both as the camera target
     * and as the centre for the terminal query.
     */
    private double lat; // для терминала когда выбрали из нашего списка
    private double lng;
    /**
     * Set by activate and cleared by deactivate; onLocationChanged forwards fixes only while it is
     * non-null.
     */
    private LocationSource.OnLocationChangedListener mListener;
    private LocationManager locationManager;
    /**
     * True means the next fix animates to zoom 15; it is cleared after that fix so later fixes
     * only recentre and keep the user's zoom.
     */
    private boolean needScaleOnMyLocationClick;
    private int iconMarkerForOther;
    private int iconMarkerForSelected;
    private int iconMarkerForSet;
    private boolean isSatalite;
    private UtilWeb utilWeb;
    /**
     * Kept so menuMapViewType can change the map_view icon; it stays null until
     * onCreateOptionsMenu runs.
     */
    private Menu menuAct;

    //что будет показываться на карте
    private int whatToShow; //0 - моя локация 1 - терминал 2 - заданное поьзователем местоположение

    @Override
    protected String getScreenName() {
        return "Карта";
    }

    @Override
    protected void menuInflate(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.m_map, menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_map);

        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_solid_ep));
        bar.setTitle("Терминалы");
        bar.setSubtitle("(20 ближайших)");

        app = (App)getApplication();
        utilWeb = new UtilWeb(this);
        iconMarkerForOther = R.drawable.ic_terminal_blue;
        iconMarkerForSelected = R.drawable.ic_terminal_red;
        iconMarkerForSet = R.drawable.ic_action_extra_set_location_marker;

        //для какого режима используется карта (информация для терминала или запрос координат)
        whatToShow = getIntent().getExtras().getInt("checkStatus");
        //координаты терминала для режима показа информации о терминале
        lat = getIntent().getExtras().getDouble("mLat");
        lng = getIntent().getExtras().getDouble("mLng");

        //инициализация сервиса определения местоположения
        locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);

        //в режиме моей локации при первом определении координат увеличиваем зум
        if(whatToShow == 0) {
            needScaleOnMyLocationClick = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the markers are redrawn and location updates are requested
        // again each time the activity returns to the foreground.
        setUpMapIfNeeded();
    }

    @Override
    protected void onPause() {
        //отключаем сервис определения локации при необходимости
        if(whatToShow == 0 && locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onPause();
    }

    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // If getMap returns null, mMap stays null, updateMapData does nothing, and the next
            // resume tries again.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMap();
            if (mMap != null) {
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                isSatalite = false;
                //отключаем показ пробок
                mMap.setTrafficEnabled(false);
                // Makes the map call activate and deactivate on this activity, so the location dot
                // is fed by onLocationChanged.
                mMap.setLocationSource(this);
            }
        }
        updateMapData();
    }

    private boolean checkReady() {
        if (mMap == null) {
            return false;
        }
        return true;
    }

    private void updateMapData() {
        CameraPosition camPositionNew;
        if(mMap != null) {
            // Every mode starts from an empty map and draws only its own markers.
            mMap.clear();
            switch (whatToShow) {
                case 0: // моя локация

                    if(checkReady() && needScaleOnMyLocationClick) {
                        camPositionNew = new CameraPosition.Builder()
                                .target(latLngUkrainCenter) // центр карты - центр Украины
                                .zoom(5)                   // устанавливаем первоначальный зум
                                .tilt(50)                   // Sets the tilt of the camera to 50 degrees
                                .build();                   // Creates a CameraPosition from the builder
                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPositionNew));
                    }

                    //включаем обновления местоположения получателя
                    if(locationManager != null) {
                        mMap.setMyLocationEnabled(true);
                        UiSettings mUiSettings = mMap.getUiSettings();
                        mUiSettings.setMyLocationButtonEnabled(false);

                        //выбор провайдера информации о местоположении в зависимости от того включены ли
                        boolean gpsIsEnabled        = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        boolean networkIsEnabled    = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        // GPS is preferred over the network provider, with updates every 5000 ms
                        // or 10 m. If neither provider is enabled, no updates are requested and no
                        // message is shown.
                        if(gpsIsEnabled) {
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, this);
                        } else if (networkIsEnabled) {
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, this);
                        }
                    } else {
                        Toast.makeText(this, "Не удаётся установить местоположение", Toast.LENGTH_SHORT).show();
                    }

                    break;
                case 1: //активация детализированной информации о терминале по его координатам
                    //отключаем сервис определения локации при необходимости
                    if(locationManager != null) {
                        locationManager.removeUpdates(this);
                    }
                    // Draws up to 20 points around the terminal's coordinates with the blue icon.
                    putMarkers(iconMarkerForOther, lat, lng, 20);
                    //затем позиционируемся в центр на определённый маркер
                    if(checkReady()) {
                        camPositionNew = new CameraPosition.Builder()
                                .target(new LatLng(lat, lng)) // центр на маркер
                                .zoom(15)
                                .tilt(50)
                                .build();
                        // Only when the camera animation finishes is the single nearest point
                        // redrawn in red with limit 1, which also bounces it. If the animation is
                        // cancelled, no red marker appears.
                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPositionNew), new GoogleMap.CancelableCallback() {

                            @Override
                            public void onFinish() {
                                putMarkers(iconMarkerForSelected, lat, lng, 1);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                    break;
                case 2: // тут маркер с расположением который задал пользователь
                    //отключаем сервис определения локации при необходимости
                    if(locationManager != null) {
                        locationManager.removeUpdates(this);
                    }
                    //заданное пользователем местоположение
                    LatLng gp_set = mMap.getCameraPosition().target;
                    if(gp_set != null){
                        putMarkers(iconMarkerForOther, gp_set.latitude, gp_set.longitude, 20);
                        // A limit of 0 makes putMarkers draw one marker at the centre itself
                        // instead of querying the database.
                        putMarkers(iconMarkerForSet, gp_set.latitude, gp_set.longitude, 0);
                    } else {
                        Toast.makeText(this, "Не удаётся установить заданное местоположение.", Toast.LENGTH_SHORT).show();
                    }
                default:
                    break;
            }
        }
    }

    //главный обработчик определения всех координат
    @Override
    public void onLocationChanged(Location location) {
        CameraPosition camPositionNew;
        // Fixes are ignored unless the map has activated this source and the mode is 0.
        if(mListener != null && whatToShow == 0) {
            mListener.onLocationChanged(location);
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            if(checkReady()) {
                if(needScaleOnMyLocationClick) {
                    camPositionNew = new CameraPosition.Builder()
                            .target(latLng)
                            .zoom(15)
                            .tilt(50)
                            .build();
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPositionNew));
                    needScaleOnMyLocationClick = false; //всё приехали, в следующий раз показываем просто центр, зум не нужно увеличивать
                }
                else {
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                }
            }
            //отображаем терминалы моей локаии
            mMap.clear();
            putMarkers(iconMarkerForOther, location.getLatitude(), location.getLongitude(), 20);
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Provider changes only show a toast; updates are not requested again until updateMapData
        // runs.
        Toast.makeText(this, "provider enabled", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProviderDisabled(String provider) {
        Toast.makeText(this, "provider disabled", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        mListener = null;
    }

    /**
     * With a positive limitToShow, up to that many points around (lat, lng) come from UtilDb. With
     * zero or less, one point titled "Заданное местоположение" is built at (lat, lng). An empty
     * descr is titled "...". Only a call with limit 1 that returns exactly one point bounces it:
     * for example, limit 1 with one result animates, while limit 20 with one result does not.
     */
    private void putMarkers(int marker, double lat, double lng, int limitToShow) {
        List<Point> points = new ArrayList<Point>();
        if(limitToShow > 0) {
            UtilDb utilDb = new UtilDb(this);
            points = utilDb.getPoints(lat, lng, limitToShow);
        } else {
            Point item = new Point(lat, lng, "Заданное местоположение", "...");
            points.add(item);
        }
        for(Point point : points) {
            Marker markerSelected = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(point.lat, point.lng))
                    .title(point.descr.equals("") ? "..." : point.descr)
                    .snippet(point.fullAdres)
                    .icon(BitmapDescriptorFactory.fromResource(marker)));
            if(points.size() == 1 && limitToShow == 1) {
                animateMarker(markerSelected); //анимируем выбранный терминал
            }
        }
    }

    //при сдвиге карты пользователем переходим в режим заданного местоположения
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event goes to the views first so the map pans, and its result is returned unchanged.
        boolean ret = super.dispatchTouchEvent(ev);
        if (mMap != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastMapCenter = mMap.getCameraPosition().target;
        }
        // A touch that ends with the camera target changed, such as a drag, switches to mode 2 and
        // redraws, which also stops location updates. A tap without movement keeps the mode.
        if (mMap != null && ev.getAction() == MotionEvent.ACTION_UP && lastMapCenter.equals(mMap.getCameraPosition().target) == false) {
            whatToShow = 2;
            updateMapData();
        }
        return ret;
    }

    /**
     * Drops the marker onto its spot. The start is the marker's screen position moved 50 px up and
     * converted back to a LatLng, and the marker is then moved from there to its real position
     * every 16 ms over about 1500 ms.
     */
    public void animateMarker(final Marker marker) {
        final LatLng latLngFirstFromMarker = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);

        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = mMap.getProjection();
        android.graphics.Point startPoint = proj.toScreenLocation(latLngFirstFromMarker);
        startPoint.offset(0, -50);
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final Interpolator interpolator = new BounceInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Elapsed time is scaled so that 750 ms gives an input of 0.5 and 1500 ms gives 1.
                // The BounceInterpolator turns this into a fraction that overshoots and settles.
                float t = interpolator.getInterpolation((float)elapsed/1500);
                // t = 0 places the marker at the raised start and t = 1 at its real position;
                // values in between come from linear blending of the two.
                double lng = t * latLngFirstFromMarker.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * latLngFirstFromMarker.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));

                // Reposting stops once t reaches 1, which leaves the marker at its real position.
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Saved before delegating so the map-type toggle can find its item later.
        menuAct = menu;
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public void showMyLocationDo() {
        whatToShow = 0;
        // Switching back to mode 0 also re-arms the zoom-in on the next fix.
        needScaleOnMyLocationClick = true;
        updateMapData();
    }

    @Override
    public void menuMapViewType() {
        if(mMap != null) {
            // The map type is toggled only while there is an internet connection; otherwise a
            // toast is shown and isSatalite stays unchanged.
            if (utilWeb.checkInternetConnection() == true) {
                MenuItem mapViewItem = menuAct.findItem(R.id.map_view);
                if (isSatalite) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    mapViewItem.setIcon(R.drawable.ic_action_map);
                } else {
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    mapViewItem.setIcon(R.drawable.ic_action_satelite);
                }
                // Flipped after the change so it always matches the map type just set, for example
                // true after switching to MAP_TYPE_SATELLITE.
                isSatalite = !isSatalite;
            } else {
                Toast.makeText(this, getString(R.string.STATUS_INTERNET_ABSENT_MSG), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
