/*
 * Holds the shared int codes and string names that screens and dialogs use to tell requests,
 * results and broadcast events apart. The two int groups, request codes and broadcast event codes,
 * each number their entries on their own from 1, so the same value appears in both and only the
 * group in use gives it a meaning. The string fields hold the fully qualified class names of
 * activities and dialogs, read from the classes when this class is initialised. One last string
 * picks the broadcast action from a build flag.
 */
package ua.bridera.clientandroie;

import ua.bridera.clientandroie.activities.Act;
import ua.bridera.clientandroie.activities.ActCardAdd;
import ua.bridera.clientandroie.activities.ActNotificationContent;
import ua.bridera.clientandroie.activities.ActPayment1Insert;
import ua.bridera.clientandroie.activities.ActPayment1InsertCommunal;
import ua.bridera.clientandroie.activities.ActPayment1InsertCommunalProducts;
import ua.bridera.clientandroie.activities.ActPayment2Choose;
import ua.bridera.clientandroie.activities.ActPayment3Code;
import ua.bridera.clientandroie.activities.ActPayment4Result;
import ua.bridera.clientandroie.activities.ActPrivateOffice;
import ua.bridera.clientandroie.activities.ActRegistration;
import ua.bridera.clientandroie.activities.ActReportHistory;
import ua.bridera.clientandroie.activities.ActReportOperations;
import ua.bridera.clientandroie.activities.ActScanQR;
import ua.bridera.clientandroie.activities.ActServicesSub;
import ua.bridera.clientandroie.activities.ActTemplateEdit;
import ua.bridera.clientandroie.activities.ActTerminals;
import ua.bridera.clientandroie.activities.ActTerminalsMap;
import ua.bridera.clientandroie.dialogs.DialogActivation;
import ua.bridera.clientandroie.dialogs.DialogActivationCardHelp;
import ua.bridera.clientandroie.dialogs.DialogAutocomplete;
import ua.bridera.clientandroie.dialogs.DialogCardRename;
import ua.bridera.clientandroie.dialogs.DialogCategories;
import ua.bridera.clientandroie.dialogs.DialogCities;
import ua.bridera.clientandroie.dialogs.DialogConfirmCode;
import ua.bridera.clientandroie.dialogs.DialogDatePicker;
import ua.bridera.clientandroie.dialogs.DialogDelete;
import ua.bridera.clientandroie.dialogs.DialogFirstFragment;
import ua.bridera.clientandroie.dialogs.DialogInfo;
import ua.bridera.clientandroie.dialogs.DialogMan;
import ua.bridera.clientandroie.dialogs.DialogMenuCards;
import ua.bridera.clientandroie.dialogs.DialogMenuTemplate;
import ua.bridera.clientandroie.dialogs.DialogMenuWallets;
import ua.bridera.clientandroie.dialogs.DialogMeter;
import ua.bridera.clientandroie.dialogs.DialogNew;
import ua.bridera.clientandroie.dialogs.DialogPeriodChooser;
import ua.bridera.clientandroie.dialogs.DialogRating;
import ua.bridera.clientandroie.dialogs.DialogRegions;
import ua.bridera.clientandroie.dialogs.DialogRegistrationCode;
import ua.bridera.clientandroie.dialogs.DialogReportInfo;
import ua.bridera.clientandroie.dialogs.DialogSupport;
import ua.bridera.clientandroie.dialogs.DialogTariff;
import ua.bridera.clientandroie.dialogs.DialogTariffTypes;
import ua.bridera.clientandroie.dialogs.DialogWalletRename;
import ua.bridera.clientandroie.dialogs.DialogWithdraw;

/**
 * The WeakerAccess suppression silences the IDE inspection that would suggest narrowing the access
 * of these public constants. Request codes run 1 to 10 and 13 to 24, leaving 11 and 12 unused, and
 * broadcast codes run 1 to 36 and 38 to 42, leaving 37 unused. Each value is distinct within its
 * group, so a new entry needs a value not yet taken there, or code comparing against it could not
 * tell two entries apart. Values do repeat across groups: RC_WALLETS_MENU and BC_EVENT_PROGRESS
 * are both 1. The activity name fields below use getName(), so IN_ActScanQR holds
 * ua.bridera.clientandroie.activities.ActScanQR, and IN_ActMain holds the name of
 * ActPrivateOffice.
 */
@SuppressWarnings("WeakerAccess")
final public class ConstIntents {
    //<editor-fold desc="RequestCodes">
    final public static int
            RC_WALLETS_MENU = 1,
            RC_CARDS_MENU = 2,
            RC_WITHDRAW = 3,
            RC_RENAMED_WALLET = 4,
            RC_RENAMED_CARD = 5,
            RC_GET_MENU = 6,
            RC_EXITE_FROM_EASYPAYSTART = 7,
            RC_ORDER_PAY_CODE = 8,
            RC_REGION = 9,
            RC_CALL_CITY = 10,
            RC_CHECK_REGISTRATION_CODE = 13,
            RC_INSERT_PHONE = 14,
            RC_TARIFF_TYPES = 15,
            RC_MENU_FIRST_FR = 16,
            RC_DATE_PICKER = 17,
            RC_PERIOD = 18,
            RC_TEMPLATE_EDITED = 19,
            RC_TEMPLATES_MENU = 20,
            RC_DELETE_TEMPLATE_CARD = 21,
            RC_OPEN_SERVICES = 22,
            RC_SCANED_QR = 23,
            RC_INSERT_DATA_FROM_AUTOCOMPLETE = 24;
    //</editor-fold>

    //<editor-fold desc="BroadcastCodes">
    final public static int
            BC_EVENT_PROGRESS = 1,
            BC_EVENT_UPDATE_SERVICE = 2,
            BC_EVENT_EXITE_QUERY = 3,
            BC_EVENT_UPDATE_TERM = 4,
            BC_EVENT_UPDATE_LIGHT = 5,
            BC_EVENT_TOAST = 6,
            BC_EVENT_ADD_CARD = 7,
            BC_EVENT_GET_SESSION_ID_FROM_AUTHID = 8,
            BC_EVENT_GET_SESSION_ID = 9,
            BC_EVENT_ORDER_PAY = 10,
            BC_EVENT_ORDER_CHECK = 11,
            BC_EVENT_PAYMENT_HISTORY = 12,
            BC_EVENT_WALLET_HISTORY = 13,
            BC_EVENT_EDITE_TEMPLATE = 14,
            BC_EVENT_ADD_TEMPLATE = 15,
            BC_EVENT_DELETE_TEMPLATE = 16,
            BC_EVENT_RENAME_WALLET = 17,
            BC_EVENT_RENAME_CARD = 18,
            BC_EVENT_GET_WITHDRAW = 19,
            BC_EVENT_DELETE_CARD = 20,
            BC_EVENT_EXITE_START = 21,
            BC_EVENT_ACTIVATION = 22,
            BC_EVENT_GET_MENU = 23,
            BC_EVENT_OPEN_ACTIVATION_DIALOG = 24,
            BC_EVENT_ORDER_PAY_CODE = 25,
            BC_EVENT_CARD_ACTIVATION = 26,
            BC_EVENT_GET_STARTED = 27,
            BC_EVENT_GET_CAPTCHA = 28,
            BC_EVENT_REGISTRATE = 29,
            BC_EVENT_REGISTRATION_CODE = 30,
            BC_EVENT_GET_NEED_IMAGES = 31,
            BC_EVENT_COMMISSION = 32,
            BC_EVENT_NOTIFICATION = 33,
            BC_EVENT_UPDATE_NOTIFICATIONS = 34,
            BC_EVENT_GET_GEO = 35,
            BC_EVENT_NOTIFICATION_DELETE = 36,
            BC_EVENT_INVALID_NOTIFICATION_ID = 38,
            BC_EVENT_MAKE_PAY_BUTTON_ACTIVE = 39,
            BC_EVENT_GET_TICKET = 40,
            BC_EVENT_COMMISSION_BY_ID = 41,
            BC_EVENT_GET_AUTOCOMPLETE = 42;
    //</editor-fold>

    final public static String
            IN_Act = Act.class.getName(),
            IN_ActScanQR = ActScanQR.class.getName(),
            IN_ActTerminals = ActTerminals.class.getName(),
            IN_ActTerminalsMap = ActTerminalsMap.class.getName(),
            IN_ActServicesSub = ActServicesSub.class.getName(),
            IN_ActPayment1Insert = ActPayment1Insert.class.getName(),
            IN_ActPayment1InsertCommunal = ActPayment1InsertCommunal.class.getName(),
            IN_ActPayment1InsertCommunalProducts = ActPayment1InsertCommunalProducts.class.getName(),
            IN_ActPayment2Choose = ActPayment2Choose.class.getName(),
            IN_ActPayment3Code = ActPayment3Code.class.getName(),
            IN_ActPayment4Result = ActPayment4Result.class.getName(),
            IN_ActTemplateEdit = ActTemplateEdit.class.getName(),
            IN_ActReportHistory = ActReportHistory.class.getName(),
            IN_ActReportOperations = ActReportOperations.class.getName(),
            IN_ActMain = ActPrivateOffice.class.getName(),
            IN_ActCardAdd = ActCardAdd.class.getName(),
            IN_ActRegistration = ActRegistration.class.getName(),
            IN_ActNotificationContent = ActNotificationContent.class.getName();

    /**
     * Dialog names are built the same way as the activity names. Each is read from its class
     * object during static initialisation, so renaming or moving a dialog class changes the string
     * along with it and no literal has to be edited. A class that no longer exists makes this file
     * fail to compile instead of leaving a stale name behind. For example, IN_DialogTariff holds
     * ua.bridera.clientandroie.dialogs.DialogTariff.
     */
    final public static String
            IN_DialogSupport = DialogSupport.class.getName(),
            IN_DialogRegions = DialogRegions.class.getName(),
            IN_DialogCities = DialogCities.class.getName(),
            IN_DialogReportInfo = DialogReportInfo.class.getName(),
            IN_DialogCategories = DialogCategories.class.getName(),
            IN_DialogMenuTemplate = DialogMenuTemplate.class.getName(),
            IN_DialogMenuWallets = DialogMenuWallets.class.getName(),
            IN_DialogMenuCards = DialogMenuCards.class.getName(),
            IN_DialogWithdraw = DialogWithdraw.class.getName(),
            IN_DialogActivation = DialogActivation.class.getName(),
            IN_DialogCardRename = DialogCardRename.class.getName(),
            IN_DialogConfirmCode = DialogConfirmCode.class.getName(),
            IN_DialogWalletRename = DialogWalletRename.class.getName(),
            IN_DialogFirstFragment = DialogFirstFragment.class.getName(),
            IN_DialogInfo = DialogInfo.class.getName(),
            IN_DialogRegistrationCode = DialogRegistrationCode.class.getName(),
            IN_DialogMeter = DialogMeter.class.getName(),
            IN_DialogMan = DialogMan.class.getName(),
            IN_DialogTariffTypes = DialogTariffTypes.class.getName(),
            IN_DialogDatePicker = DialogDatePicker.class.getName(),
            IN_DialogPeriodChooser = DialogPeriodChooser.class.getName(),
            IN_DialogActivationCardHelp = DialogActivationCardHelp.class.getName(),
            IN_DialogNew = DialogNew.class.getName(),
            IN_DialogDelete = DialogDelete.class.getName(),
            IN_DialogRating = DialogRating.class.getName(),
            IN_DialogTariff = DialogTariff.class.getName(),
            IN_DialogAutocomplete = DialogAutocomplete.class.getName();

    /**
     * The action string is chosen at class initialisation from Const.TEST_VER: true gives
     * EP_ACTION_TEST and false gives EP_ACTION_PUBLIC. Code comparing against BC_ACTION therefore
     * sees equal strings only when it was built with the same TEST_VER value. Being static final,
     * the choice is fixed once the class loads and cannot change while the process runs.
     */
    final public static String
            BC_ACTION = Const.TEST_VER
                    ? "EP_ACTION_TEST"
                    : "EP_ACTION_PUBLIC";
}
