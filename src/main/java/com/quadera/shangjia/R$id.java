/*
 * Defines a fixed table of 693 named int identifiers in the Android resource style. Each is a
 * public static final constant, and there are no methods, no logic and no mutable state. The
 * values start at 2131296256 and rise by exactly one per constant in declaration order, ending at
 * 2131296948, so no two names share a value. Declaration order follows plain char-by-char
 * comparison of the names, so upper-case names come before lower-case ones and underscores fall
 * between the two. Other code only reads these numbers, so nothing here depends on call order or
 * shared state.
 */
package com.quadera.shangjia;

/**
 * The class is final, so it cannot be subclassed. With no declared constructor, Java supplies a
 * public no-argument one, but an instance would hold nothing because every field is static. Each
 * field is a constant variable, so the compiler copies its value into any class that names it.
 * Reading one of these fields never triggers initialization of this class, and a changed value
 * here reaches callers only after they are recompiled too.
 */
public final class R$id {
  /**
   * This is the first and smallest value in the table. Any constant's value equals 2131296256 plus
   * its zero-based position in declaration order. ALT sits at position 0, and year, the last
   * field, sits at position 692, which gives 2131296948.
   */
  public static final int ALT = 2131296256;

  /**
   * Every value is distinct and each field is a compile-time constant, so any of these names can
   * serve as a case label in one switch. Two labels with the same value would fail to compile, so
   * any value added here must stay unique. All values are positive and below Integer.MAX_VALUE, so
   * a sentinel of 0 or -1 cannot clash with any of them.
   */
  public static final int BLOCK = 2131296257;

  public static final int BOTH = 2131296258;

  /**
   * BOTTOM (2131296259) and bottom (2131296665) are two separate constants, because Java names are
   * case-sensitive. The same holds for LEFT/left, RIGHT/right, TOP/top, NONE/none, NORMAL/normal
   * and Scale/scale, so a comparison against one member of a pair never matches the other.
   */
  public static final int BOTTOM = 2131296259;

  public static final int BOTTOM_END = 2131296260;

  public static final int BOTTOM_START = 2131296261;

  /**
   * CTRL precedes Coupons_Area because 'T' (84) is below 'o' (111). The ordering compares
   * character codes rather than case-folded letters, so a mixed-case name such as FixedBehind
   * falls after the all-caps FUNCTION even though both start with F.
   */
  public static final int CTRL = 2131296262;

  /**
   * Coupons_Area (2131296263) is a separate identifier from UI_Coupons_Area (2131296336). The two
   * are 73 positions apart in the table and are not interchangeable.
   */
  public static final int Coupons_Area = 2131296263;

  public static final int FUNCTION = 2131296264;

  public static final int FixedBehind = 2131296265;

  public static final int FixedFront = 2131296266;

  public static final int LEFT = 2131296267;

  public static final int META = 2131296268;

  public static final int MatchLayout = 2131296269;

  public static final int NONE = 2131296270;

  public static final int NORMAL = 2131296271;

  public static final int RIGHT = 2131296272;

  public static final int SELECT = 2131296273;

  public static final int SHIFT = 2131296274;

  /**
   * SYM comes before Scale because 'Y' (89) sorts below 'c' (99). For the same reason, SELECT and
   * SHIFT also come ahead of Scale.
   */
  public static final int SYM = 2131296275;

  public static final int Scale = 2131296276;

  public static final int TOP = 2131296277;

  public static final int TOP_END = 2131296278;

  public static final int TOP_START = 2131296279;

  public static final int TRIANGLE = 2131296280;

  /**
   * Translate is the last of the 26 names that begin with a capital letter other than the UI_ run,
   * covering 2131296256 through 2131296281. The next value, 2131296282, opens the UI_ names.
   */
  public static final int Translate = 2131296281;

  /**
   * This opens 316 names prefixed UI_, spanning 2131296282 to 2131296597 with no gap. Within the
   * run, suffixes starting with a capital come first, and the five lower-case-suffixed names from
   * UI_eleme to UI_title close it.
   */
  public static final int UI_ActionBar = 2131296282;

  public static final int UI_ActionBar_Back = 2131296283;

  public static final int UI_ActionBar_End = 2131296284;

  public static final int UI_ActionBar_Title = 2131296285;

  public static final int UI_Ad_image = 2131296286;

  public static final int UI_AddAddress = 2131296287;

  public static final int UI_AddStore = 2131296288;

  /**
   * The eight names from UI_Address to UI_Address_Container hold the consecutive values 2131296289
   * to 2131296296.
   */
  public static final int UI_Address = 2131296289;

  public static final int UI_AddressDetail = 2131296290;

  public static final int UI_AddressName = 2131296291;

  public static final int UI_AddressPhone = 2131296292;

  public static final int UI_AddressRecycler = 2131296293;

  public static final int UI_AddressRemark = 2131296294;

  public static final int UI_AddressTab = 2131296295;

  /**
   * UI_Address_Container comes after UI_AddressTab because '_' (95) is above every capital letter,
   * such as 'T' (84). A prefix followed by an underscore therefore sorts after all
   * prefix-plus-capital names, not next to the bare prefix.
   */
  public static final int UI_Address_Container = 2131296296;

  public static final int UI_Agreement = 2131296297;

  public static final int UI_AgreementCheckBox = 2131296298;

  public static final int UI_AliPayCb = 2131296299;

  public static final int UI_AliPayll = 2131296300;

  public static final int UI_Amount = 2131296301;

  public static final int UI_AppVersionCode = 2131296302;

  public static final int UI_AreaSwitch = 2131296303;

  public static final int UI_BackHomePage = 2131296304;

  public static final int UI_Balance = 2131296305;

  public static final int UI_BalanceEnough = 2131296306;

  public static final int UI_BannerBottom = 2131296307;

  public static final int UI_BannerBottom_Layout = 2131296308;

  public static final int UI_BannerTop = 2131296309;

  public static final int UI_BannerTop_Cancel = 2131296310;

  public static final int UI_BannerTop_Layout = 2131296311;

  public static final int UI_BottomSheet = 2131296312;

  public static final int UI_BottomSheet_Container = 2131296313;

  public static final int UI_BottomSheet_RecyclerView = 2131296314;

  /**
   * UI_Cancel (2131296315), UI_CancelTime (2131296316) and UI_Cancle (2131296317) are three
   * separate identifiers, and code matching one of them will not match the others. Both UI_Cancel
   * names sort before UI_Cancle because 'e' precedes 'l' at the point where the spellings part.
   */
  public static final int UI_Cancel = 2131296315;

  public static final int UI_CancelTime = 2131296316;

  public static final int UI_Cancle = 2131296317;

  /**
   * The four UI_Check names take 2131296318 through 2131296321. The three UI_Choose names follow
   * immediately, from 2131296322 to 2131296324.
   */
  public static final int UI_CheckLoginPwd = 2131296318;

  public static final int UI_CheckOrderPwd = 2131296319;

  public static final int UI_CheckPicCode = 2131296320;

  public static final int UI_CheckVersion = 2131296321;

  public static final int UI_ChooseAddress = 2131296322;

  public static final int UI_ChooseStoreAddress = 2131296323;

  public static final int UI_ChooseType = 2131296324;

  public static final int UI_Clear = 2131296325;

  public static final int UI_Close = 2131296326;

  public static final int UI_Commit = 2131296327;

  public static final int UI_CommitStoreInfo = 2131296328;

  public static final int UI_CommonlyUsedAddress = 2131296329;

  public static final int UI_ConsumeMoney = 2131296330;

  public static final int UI_Container = 2131296331;

  public static final int UI_Content = 2131296332;

  public static final int UI_CopyOrderCode = 2131296333;

  /**
   * The nine UI_Coupons_ names run from 2131296334 to 2131296342. UI_Coupons_Amount precedes
   * UI_Coupons_AmountTips because a string that is a prefix of another always sorts first.
   */
  public static final int UI_Coupons_Amount = 2131296334;

  public static final int UI_Coupons_AmountTips = 2131296335;

  public static final int UI_Coupons_Area = 2131296336;

  public static final int UI_Coupons_EndLayout = 2131296337;

  public static final int UI_Coupons_Name = 2131296338;

  public static final int UI_Coupons_Period = 2131296339;

  public static final int UI_Coupons_Radio = 2131296340;

  public static final int UI_Coupons_StartLayout = 2131296341;

  public static final int UI_Coupons_Use = 2131296342;

  public static final int UI_CreateOrder = 2131296343;

  public static final int UI_Dash = 2131296344;

  public static final int UI_Date = 2131296345;

  public static final int UI_DefaultDes = 2131296346;

  public static final int UI_DefaultFlag = 2131296347;

  public static final int UI_DefaultPos = 2131296348;

  public static final int UI_DefaultSetSwitch = 2131296349;

  public static final int UI_DefaultSet_Layout = 2131296350;

  public static final int UI_Del = 2131296351;

  /**
   * The seven UI_Dialog names fill 2131296352 to 2131296358. UI_DialogBtn leads the group because
   * 'B' is the lowest first letter among their suffixes.
   */
  public static final int UI_DialogBtn = 2131296352;

  public static final int UI_DialogContent = 2131296353;

  public static final int UI_DialogImage = 2131296354;

  public static final int UI_DialogLeftBtn = 2131296355;

  public static final int UI_DialogRightBtn = 2131296356;

  public static final int UI_DialogTips = 2131296357;

  public static final int UI_DialogTitle = 2131296358;

  public static final int UI_DistributionCancel = 2131296359;

  public static final int UI_DistributionSure = 2131296360;

  public static final int UI_Dot = 2131296361;

  /**
   * UI_EmptyOrderPagehint_Txt (2131296364) follows both UI_EmptyOrderPage_ names because
   * lower-case 'h' (104) sorts above '_' (95). The three UI_EmptyPage names come next, since 'O'
   * precedes 'P'.
   */
  public static final int UI_EmptyOrderPage_Img = 2131296362;

  public static final int UI_EmptyOrderPage_Txt = 2131296363;

  public static final int UI_EmptyOrderPagehint_Txt = 2131296364;

  public static final int UI_EmptyPage_Hint = 2131296365;

  public static final int UI_EmptyPage_Image = 2131296366;

  public static final int UI_EmptyPage_Text = 2131296367;

  public static final int UI_EndTime = 2131296368;

  /**
   * The three UI_Env names hold 2131296369 to 2131296371. UI_Env_Sure precedes UI_Env_TextInput
   * because 'S' comes before 'T'.
   */
  public static final int UI_Env = 2131296369;

  public static final int UI_Env_Sure = 2131296370;

  public static final int UI_Env_TextInput = 2131296371;

  /**
   * UI_ErrorPage_Image and UI_ErrorPage_Text (2131296372 and 2131296373) come before
   * UI_Error_Layout (2131296374), because 'P' sorts below '_'.
   */
  public static final int UI_ErrorPage_Image = 2131296372;

  public static final int UI_ErrorPage_Text = 2131296373;

  public static final int UI_Error_Layout = 2131296374;

  public static final int UI_Float_Context = 2131296375;

  public static final int UI_Float_Title = 2131296376;

  public static final int UI_ForgotPwd = 2131296377;

  public static final int UI_FreePaymentCb = 2131296378;

  public static final int UI_FullName = 2131296379;

  public static final int UI_GenRegisterSms = 2131296380;

  public static final int UI_GenerateSms = 2131296381;

  public static final int UI_GetVerificationCode = 2131296382;

  public static final int UI_GiveMoney = 2131296383;

  public static final int UI_Help = 2131296384;

  public static final int UI_HelperScore = 2131296385;

  public static final int UI_Image = 2131296386;

  public static final int UI_ImmediatelySend = 2131296387;

  public static final int UI_InfoWindow = 2131296388;

  /**
   * The eight UI_Input names occupy 2131296389 through 2131296396, ordered by suffix from Code to
   * Tips.
   */
  public static final int UI_InputCode = 2131296389;

  public static final int UI_InputLoginPwd = 2131296390;

  public static final int UI_InputPayPwd = 2131296391;

  public static final int UI_InputPhone = 2131296392;

  public static final int UI_InputPicCode = 2131296393;

  public static final int UI_InputPwd = 2131296394;

  public static final int UI_InputSms = 2131296395;

  public static final int UI_InputTips = 2131296396;

  public static final int UI_IntelligentIdentification = 2131296397;

  /**
   * UI_ItemName and UI_ItemValue come before UI_Item_Address, UI_Item_Content and UI_Item_Title by
   * the same rule of capitals before underscore. That gives 2131296398 and 2131296399 against
   * 2131296400 to 2131296402.
   */
  public static final int UI_ItemName = 2131296398;

  public static final int UI_ItemValue = 2131296399;

  public static final int UI_Item_Address = 2131296400;

  public static final int UI_Item_Content = 2131296401;

  public static final int UI_Item_Title = 2131296402;

  public static final int UI_Key = 2131296403;

  public static final int UI_Length = 2131296404;

  public static final int UI_Letter = 2131296405;

  public static final int UI_LetterTip = 2131296406;

  public static final int UI_LoadMore = 2131296407;

  public static final int UI_Loading = 2131296408;

  public static final int UI_Location = 2131296409;

  public static final int UI_LocationCity = 2131296410;

  public static final int UI_Login = 2131296411;

  public static final int UI_Login_Container = 2131296412;

  public static final int UI_Logout = 2131296413;

  public static final int UI_Map = 2131296414;

  public static final int UI_MapAddressRecyclerView = 2131296415;

  public static final int UI_Message_Container = 2131296416;

  public static final int UI_Minus = 2131296417;

  public static final int UI_ModifyLoginPwd = 2131296418;

  public static final int UI_ModifyPaymentPwd = 2131296419;

  public static final int UI_MoneyRecyclerView = 2131296420;

  public static final int UI_MonthCancelNum = 2131296421;

  public static final int UI_MonthComplateNum = 2131296422;

  public static final int UI_Name = 2131296423;

  public static final int UI_NoteContent = 2131296424;

  /**
   * The four UI_Notice_ names run 2131296425 to 2131296428, in the order Cancel, Content,
   * JumpDetail, Title.
   */
  public static final int UI_Notice_Cancel = 2131296425;

  public static final int UI_Notice_Content = 2131296426;

  public static final int UI_Notice_JumpDetail = 2131296427;

  public static final int UI_Notice_Title = 2131296428;

  public static final int UI_Number = 2131296429;

  /**
   * UI_Offline_Layout (2131296430) sits just before the UI_Order names because 'f' sorts below
   * 'r'.
   */
  public static final int UI_Offline_Layout = 2131296430;

  /**
   * This opens 44 names from UI_OrderAgain to UI_OrderWeightSubtraction, valued 2131296431 to
   * 2131296474. UI_Order_TotalPrice (2131296475) comes right after them because its underscore
   * outranks every capital that follows UI_Order in the other names.
   */
  public static final int UI_OrderAgain = 2131296431;

  public static final int UI_OrderCall = 2131296432;

  /**
   * UI_OrderCancel (2131296433), UI_OrderCancelTime (2131296434) and UI_OrderCancle (2131296435)
   * repeat the UI_Cancel pattern. They are three distinct values, and none matches another.
   */
  public static final int UI_OrderCancel = 2131296433;

  public static final int UI_OrderCancelTime = 2131296434;

  public static final int UI_OrderCancle = 2131296435;

  public static final int UI_OrderContainer = 2131296436;

  public static final int UI_OrderCountDown = 2131296437;

  public static final int UI_OrderCoupons = 2131296438;

  public static final int UI_OrderData = 2131296439;

  public static final int UI_OrderDistribution = 2131296440;

  public static final int UI_OrderDoneAfterSales = 2131296441;

  public static final int UI_OrderDoneEvaluation = 2131296442;

  public static final int UI_OrderItems = 2131296443;

  public static final int UI_OrderItemsTypeRv = 2131296444;

  public static final int UI_OrderManagerTab = 2131296445;

  public static final int UI_OrderNote = 2131296446;

  public static final int UI_OrderOperation = 2131296447;

  public static final int UI_OrderPay = 2131296448;

  public static final int UI_OrderPayNow = 2131296449;

  public static final int UI_OrderPayPwd = 2131296450;

  public static final int UI_OrderPayState = 2131296451;

  public static final int UI_OrderPrice = 2131296452;

  public static final int UI_OrderPriceDetail = 2131296453;

  public static final int UI_OrderPriceDetailRv = 2131296454;

  public static final int UI_OrderPriceName = 2131296455;

  public static final int UI_OrderPricePay = 2131296456;

  public static final int UI_OrderProgresslRv = 2131296457;

  public static final int UI_OrderReason = 2131296458;

  public static final int UI_OrderReceiverAddress = 2131296459;

  public static final int UI_OrderReceiverInfo = 2131296460;

  public static final int UI_OrderRecyclerView = 2131296461;

  public static final int UI_OrderSearch = 2131296462;

  public static final int UI_OrderSearchContainer = 2131296463;

  public static final int UI_OrderSenderAddress = 2131296464;

  public static final int UI_OrderSenderInfo = 2131296465;

  public static final int UI_OrderState = 2131296466;

  public static final int UI_OrderTab = 2131296467;

  public static final int UI_OrderTime = 2131296468;

  public static final int UI_OrderType = 2131296469;

  public static final int UI_OrderUserAddress = 2131296470;

  public static final int UI_OrderUserInfo = 2131296471;

  public static final int UI_OrderWeight = 2131296472;

  public static final int UI_OrderWeightAdd = 2131296473;

  public static final int UI_OrderWeightSubtraction = 2131296474;

  public static final int UI_Order_TotalPrice = 2131296475;

  /**
   * The five UI_PayWay names take 2131296476 to 2131296480, with the bare UI_PayWay first because
   * it is a prefix of the other four.
   */
  public static final int UI_PayWay = 2131296476;

  public static final int UI_PayWayCb = 2131296477;

  public static final int UI_PayWayIc = 2131296478;

  public static final int UI_PayWayRv = 2131296479;

  public static final int UI_PayWayText = 2131296480;

  public static final int UI_Phone = 2131296481;

  public static final int UI_PhotoRv = 2131296482;

  public static final int UI_PicCode = 2131296483;

  public static final int UI_Plus = 2131296484;

  public static final int UI_Price = 2131296485;

  public static final int UI_PriceDetail = 2131296486;

  public static final int UI_Price_Layout = 2131296487;

  public static final int UI_PrivacyAgreement = 2131296488;

  public static final int UI_ProgressBar = 2131296489;

  public static final int UI_ReceiverAddress = 2131296490;

  public static final int UI_ReceiverInfo = 2131296491;

  public static final int UI_ReceiverPos = 2131296492;

  public static final int UI_RechangerContainer = 2131296493;

  /**
   * The four UI_Record names hold 2131296494 to 2131296497. The three UI_Redress names and the
   * three UI_Refund names follow a little later, at 2131296500 to 2131296502 and 2131296505 to
   * 2131296507.
   */
  public static final int UI_RecordDate = 2131296494;

  public static final int UI_RecordMoney = 2131296495;

  public static final int UI_RecordName = 2131296496;

  public static final int UI_RecordState = 2131296497;

  public static final int UI_Recycler = 2131296498;

  public static final int UI_RecyclerView = 2131296499;

  public static final int UI_RedressMoney = 2131296500;

  public static final int UI_RedressType = 2131296501;

  public static final int UI_Redressll = 2131296502;

  public static final int UI_Refresh = 2131296503;

  public static final int UI_RefreshPic = 2131296504;

  public static final int UI_RefundMoney = 2131296505;

  public static final int UI_RefundMoneyType = 2131296506;

  public static final int UI_Refundll = 2131296507;

  public static final int UI_Register = 2131296508;

  public static final int UI_RegisterAdCode = 2131296509;

  public static final int UI_RegisterAndLogin = 2131296510;

  public static final int UI_Remark = 2131296511;

  public static final int UI_RemarkContent = 2131296512;

  /**
   * The four UI_Rider names run from 2131296513 to 2131296516.
   */
  public static final int UI_RiderCall = 2131296513;

  public static final int UI_RiderInfo = 2131296514;

  public static final int UI_RiderLogo = 2131296515;

  public static final int UI_RiderName = 2131296516;

  public static final int UI_Root = 2131296517;

  public static final int UI_Save = 2131296518;

  /**
   * Six names start with UI_Search. UI_Search_loction (2131296524) ends that group, after
   * UI_SearchIc, because 'I' sorts below '_'.
   */
  public static final int UI_Search = 2131296519;

  public static final int UI_SearchCancel = 2131296520;

  public static final int UI_SearchDistrict = 2131296521;

  public static final int UI_SearchEt = 2131296522;

  public static final int UI_SearchIc = 2131296523;

  public static final int UI_Search_loction = 2131296524;

  public static final int UI_SenderAddress = 2131296525;

  public static final int UI_SenderInfo = 2131296526;

  /**
   * The ten names starting with UI_Service fill 2131296527 to 2131296536, with the bare UI_Service
   * first.
   */
  public static final int UI_Service = 2131296527;

  public static final int UI_ServiceApplyStatus = 2131296528;

  public static final int UI_ServiceCompensation = 2131296529;

  public static final int UI_ServiceFinishTime = 2131296530;

  public static final int UI_ServiceFreight = 2131296531;

  public static final int UI_ServicePhone = 2131296532;

  public static final int UI_ServicePhotoLl = 2131296533;

  public static final int UI_ServiceScore = 2131296534;

  public static final int UI_ServiceStatus = 2131296535;

  public static final int UI_ServiceType = 2131296536;

  public static final int UI_SetLoginPwd = 2131296537;

  public static final int UI_SetPayPwd = 2131296538;

  public static final int UI_SpecialDelivery = 2131296539;

  public static final int UI_StartTime = 2131296540;

  public static final int UI_StatusTypeLl = 2131296541;

  /**
   * The eight UI_Store names run from 2131296542 to 2131296549. UI_StoreAddress precedes
   * UI_StoreAddressRv, and UI_StoreType precedes UI_StoreTypeRv, because a prefix sorts first.
   */
  public static final int UI_StoreAddress = 2131296542;

  public static final int UI_StoreAddressRv = 2131296543;

  public static final int UI_StoreArea = 2131296544;

  public static final int UI_StoreMaster = 2131296545;

  public static final int UI_StoreMasterPhone = 2131296546;

  public static final int UI_StoreName = 2131296547;

  public static final int UI_StoreType = 2131296548;

  public static final int UI_StoreTypeRv = 2131296549;

  public static final int UI_Submit = 2131296550;

  public static final int UI_Sure = 2131296551;

  public static final int UI_Tab = 2131296552;

  public static final int UI_Tag = 2131296553;

  public static final int UI_Text = 2131296554;

  public static final int UI_ThirdOrderPriceDetail = 2131296555;

  public static final int UI_ThreeMonthsAgoOrder = 2131296556;

  public static final int UI_Time = 2131296557;

  /**
   * UI_TimeLine and its three suffixed names hold 2131296558 to 2131296561.
   */
  public static final int UI_TimeLine = 2131296558;

  public static final int UI_TimeLineDot = 2131296559;

  public static final int UI_TimeLineState = 2131296560;

  public static final int UI_TimeLineTime = 2131296561;

  /**
   * UI_Title (2131296562) and UI_title (2131296597) differ only in case but are 35 values apart.
   * They are separate identifiers.
   */
  public static final int UI_Title = 2131296562;

  public static final int UI_ToNews = 2131296563;

  public static final int UI_ToUserCenter = 2131296564;

  public static final int UI_TodayComplateMoney = 2131296565;

  public static final int UI_TodayConsumeMoney = 2131296566;

  public static final int UI_TopUp = 2131296567;

  public static final int UI_TopUpMoney = 2131296568;

  public static final int UI_TotalMoney = 2131296569;

  public static final int UI_TransactionContainer = 2131296570;

  public static final int UI_Type = 2131296571;

  public static final int UI_UnableOrder = 2131296572;

  /**
   * UI_UserDetail, UI_UserIcon and UI_UserPhone (2131296573 to 2131296575) come before the
   * UI_User_ names because capitals sort below '_'.
   */
  public static final int UI_UserDetail = 2131296573;

  public static final int UI_UserIcon = 2131296574;

  public static final int UI_UserPhone = 2131296575;

  /**
   * The twelve UI_User_ names take 2131296576 to 2131296587, in suffix order from Address to
   * Wallet.
   */
  public static final int UI_User_Address = 2131296576;

  public static final int UI_User_Balance = 2131296577;

  public static final int UI_User_BalanceLayout = 2131296578;

  public static final int UI_User_CouponCount = 2131296579;

  public static final int UI_User_CouponLayout = 2131296580;

  public static final int UI_User_DataTable = 2131296581;

  public static final int UI_User_Order = 2131296582;

  public static final int UI_User_StoreName = 2131296583;

  public static final int UI_User_StoreType = 2131296584;

  public static final int UI_User_ThirdParty = 2131296585;

  public static final int UI_User_Transaction = 2131296586;

  public static final int UI_User_Wallet = 2131296587;

  public static final int UI_Value = 2131296588;

  public static final int UI_VerificationSMSCode = 2131296589;

  public static final int UI_Version = 2131296590;

  public static final int UI_WheelView = 2131296591;

  public static final int UI_WxPayll = 2131296592;

  /**
   * UI_eleme begins the lower-case-suffixed UI_ names. It comes after UI_WxPayll because 'e' (101)
   * sorts above every capital letter.
   */
  public static final int UI_eleme = 2131296593;

  public static final int UI_isOpenFreePayment = 2131296594;

  public static final int UI_know = 2131296595;

  public static final int UI_setPwdTips = 2131296596;

  /**
   * UI_title is the last UI_ name, at 2131296597. Every name after it starts with a lower-case
   * letter.
   */
  public static final int UI_title = 2131296597;

  /**
   * accessibility_action_clickable_span (2131296598) precedes the accessibility_custom_action_
   * names because 'a' sorts below 'c'.
   */
  public static final int accessibility_action_clickable_span = 2131296598;

  /**
   * The 32 accessibility_custom_action_ names hold 2131296599 to 2131296630 in text order, not
   * numeric order. For example, _0 is 2131296599, _1 is 2131296600, _10 is 2131296601 and _2 is
   * 2131296611. Index n therefore cannot be turned into a constant by adding n to the value of _0.
   */
  public static final int accessibility_custom_action_0 = 2131296599;

  public static final int accessibility_custom_action_1 = 2131296600;

  public static final int accessibility_custom_action_10 = 2131296601;

  public static final int accessibility_custom_action_11 = 2131296602;

  public static final int accessibility_custom_action_12 = 2131296603;

  public static final int accessibility_custom_action_13 = 2131296604;

  public static final int accessibility_custom_action_14 = 2131296605;

  public static final int accessibility_custom_action_15 = 2131296606;

  public static final int accessibility_custom_action_16 = 2131296607;

  public static final int accessibility_custom_action_17 = 2131296608;

  public static final int accessibility_custom_action_18 = 2131296609;

  public static final int accessibility_custom_action_19 = 2131296610;

  /**
   * accessibility_custom_action_2 is 2131296611. It follows _19 because '2' compares above '1',
   * and it precedes _20 because a prefix sorts first.
   */
  public static final int accessibility_custom_action_2 = 2131296611;

  public static final int accessibility_custom_action_20 = 2131296612;

  public static final int accessibility_custom_action_21 = 2131296613;

  public static final int accessibility_custom_action_22 = 2131296614;

  public static final int accessibility_custom_action_23 = 2131296615;

  public static final int accessibility_custom_action_24 = 2131296616;

  public static final int accessibility_custom_action_25 = 2131296617;

  public static final int accessibility_custom_action_26 = 2131296618;

  public static final int accessibility_custom_action_27 = 2131296619;

  public static final int accessibility_custom_action_28 = 2131296620;

  public static final int accessibility_custom_action_29 = 2131296621;

  public static final int accessibility_custom_action_3 = 2131296622;

  public static final int accessibility_custom_action_30 = 2131296623;

  /**
   * accessibility_custom_action_31 (2131296624) is followed by _4 through _9 (2131296625 to
   * 2131296630). Those six single-digit suffixes are the only ones here whose values fall in
   * unbroken numeric order at the end of the run.
   */
  public static final int accessibility_custom_action_31 = 2131296624;

  public static final int accessibility_custom_action_4 = 2131296625;

  public static final int accessibility_custom_action_5 = 2131296626;

  public static final int accessibility_custom_action_6 = 2131296627;

  public static final int accessibility_custom_action_7 = 2131296628;

  public static final int accessibility_custom_action_8 = 2131296629;

  public static final int accessibility_custom_action_9 = 2131296630;

  /**
   * action opens 19 names, valued 2131296631 to 2131296649, because a bare prefix sorts first.
   * actions closes the group, because 's' (115) sorts above '_' (95).
   */
  public static final int action = 2131296631;

  public static final int action_bar = 2131296632;

  public static final int action_bar_activity_content = 2131296633;

  public static final int action_bar_container = 2131296634;

  public static final int action_bar_root = 2131296635;

  public static final int action_bar_spinner = 2131296636;

  public static final int action_bar_subtitle = 2131296637;

  public static final int action_bar_title = 2131296638;

  public static final int action_container = 2131296639;

  public static final int action_context_bar = 2131296640;

  public static final int action_divider = 2131296641;

  public static final int action_image = 2131296642;

  public static final int action_menu_divider = 2131296643;

  public static final int action_menu_presenter = 2131296644;

  public static final int action_mode_bar = 2131296645;

  public static final int action_mode_bar_stub = 2131296646;

  public static final int action_mode_close_button = 2131296647;

  public static final int action_text = 2131296648;

  public static final int actions = 2131296649;

  public static final int activity_chooser_view_content = 2131296650;

  public static final int add = 2131296651;

  public static final int alertTitle = 2131296652;

  public static final int all = 2131296653;

  public static final int allsize_textview = 2131296654;

  public static final int always = 2131296655;

  public static final int appsize_textview = 2131296656;

  public static final int async = 2131296657;

  public static final int auto = 2131296658;

  public static final int balance = 2131296659;

  public static final int bannerBar = 2131296660;

  public static final int barrier = 2131296661;

  public static final int beginning = 2131296662;

  public static final int big_pic = 2131296663;

  public static final int blocking = 2131296664;

  public static final int bottom = 2131296665;

  public static final int btnCancel = 2131296666;

  public static final int btnSubmit = 2131296667;

  public static final int buttonPanel = 2131296668;

  public static final int cancel_bg = 2131296669;

  public static final int cancel_button = 2131296670;

  public static final int cancel_imageview = 2131296671;

  public static final int cardview_foot = 2131296672;

  public static final int center = 2131296673;

  public static final int center_horizontal = 2131296674;

  public static final int center_vertical = 2131296675;

  public static final int chains = 2131296676;

  public static final int checkbox = 2131296677;

  public static final int checked = 2131296678;

  public static final int chip = 2131296679;

  public static final int chip_group = 2131296680;

  public static final int chronometer = 2131296681;

  public static final int clear_text = 2131296682;

  public static final int clip_horizontal = 2131296683;

  public static final int clip_vertical = 2131296684;

  public static final int collapseActionView = 2131296685;

  public static final int confirm_button = 2131296686;

  public static final int container = 2131296687;

  public static final int content = 2131296688;

  public static final int contentPanel = 2131296689;

  public static final int content_container = 2131296690;

  public static final int content_layout = 2131296691;

  public static final int content_textview = 2131296692;

  public static final int coordinator = 2131296693;

  public static final int coupons = 2131296694;

  public static final int custom = 2131296695;

  public static final int customPanel = 2131296696;

  public static final int cut = 2131296697;

  public static final int date_picker_actions = 2131296698;

  public static final int day = 2131296699;

  public static final int decor_content_parent = 2131296700;

  public static final int default_activity_button = 2131296701;

  public static final int design_bottom_sheet = 2131296702;

  public static final int design_menu_item_action_area = 2131296703;

  public static final int design_menu_item_action_area_stub = 2131296704;

  public static final int design_menu_item_text = 2131296705;

  public static final int design_navigation_view = 2131296706;

  public static final int dialog_button = 2131296707;

  public static final int dimensions = 2131296708;

  public static final int direct = 2131296709;

  public static final int disableHome = 2131296710;

  public static final int divider = 2131296711;

  public static final int download_info_progress = 2131296712;

  public static final int dropdown_menu = 2131296713;

  public static final int edit_query = 2131296714;

  public static final int end = 2131296715;

  public static final int enterAlways = 2131296716;

  public static final int enterAlwaysCollapsed = 2131296717;

  public static final int exitUntilCollapsed = 2131296718;

  public static final int expand_activities_button = 2131296719;

  public static final int expanded_menu = 2131296720;

  public static final int fade = 2131296721;

  public static final int fill = 2131296722;

  public static final int fill_horizontal = 2131296723;

  public static final int fill_vertical = 2131296724;

  public static final int filled = 2131296725;

  public static final int filter_chip = 2131296726;

  public static final int fitToContents = 2131296727;

  public static final int fixed = 2131296728;

  public static final int forever = 2131296729;

  public static final int ghost_view = 2131296730;

  public static final int ghost_view_holder = 2131296731;

  public static final int glide_custom_view_target_tag = 2131296732;

  public static final int gone = 2131296733;

  public static final int group_divider = 2131296734;

  public static final int groups = 2131296735;

  public static final int hideable = 2131296736;

  /**
   * The three hms_ names take 2131296737 to 2131296739.
   */
  public static final int hms_message_text = 2131296737;

  public static final int hms_progress_bar = 2131296738;

  public static final int hms_progress_text = 2131296739;

  public static final int home = 2131296740;

  public static final int homeAsUp = 2131296741;

  public static final int hour = 2131296742;

  public static final int icon = 2131296743;

  public static final int icon_group = 2131296744;

  public static final int ifRoom = 2131296745;

  public static final int image = 2131296746;

  public static final int imageview = 2131296747;

  public static final int imageview1 = 2131296748;

  public static final int info = 2131296749;

  public static final int invisible = 2131296750;

  public static final int italic = 2131296751;

  public static final int item_touch_helper_previous_elevation = 2131296752;

  public static final int iv_tab_icon = 2131296753;

  public static final int jump_icon = 2131296754;

  public static final int labeled = 2131296755;

  public static final int largeLabel = 2131296756;

  public static final int left = 2131296757;

  public static final int line1 = 2131296758;

  public static final int line3 = 2131296759;

  public static final int linear_buttons = 2131296760;

  public static final int linear_icons = 2131296761;

  public static final int listMode = 2131296762;

  public static final int list_item = 2131296763;

  public static final int ll_order_operation = 2131296764;

  public static final int ll_order_two_operation = 2131296765;

  public static final int ll_tap = 2131296766;

  public static final int ll_title = 2131296767;

  public static final int marquee_forever = 2131296768;

  public static final int masked = 2131296769;

  public static final int message = 2131296770;

  public static final int middle = 2131296771;

  public static final int min = 2131296772;

  public static final int mini = 2131296773;

  /**
   * month and its six suffixed names hold 2131296774 to 2131296780. They sort between mini and the
   * mtrl_ names because 'o' falls between 'i' and 't'.
   */
  public static final int month = 2131296774;

  public static final int month_grid = 2131296775;

  public static final int month_navigation_bar = 2131296776;

  public static final int month_navigation_fragment_toggle = 2131296777;

  public static final int month_navigation_next = 2131296778;

  public static final int month_navigation_previous = 2131296779;

  public static final int month_title = 2131296780;

  /**
   * The twenty mtrl_ names fill 2131296781 to 2131296800 without a gap.
   */
  public static final int mtrl_calendar_day_selector_frame = 2131296781;

  public static final int mtrl_calendar_days_of_week = 2131296782;

  public static final int mtrl_calendar_frame = 2131296783;

  public static final int mtrl_calendar_main_pane = 2131296784;

  public static final int mtrl_calendar_months = 2131296785;

  public static final int mtrl_calendar_selection_frame = 2131296786;

  public static final int mtrl_calendar_text_input_frame = 2131296787;

  public static final int mtrl_calendar_year_selector_frame = 2131296788;

  public static final int mtrl_card_checked_layer_id = 2131296789;

  public static final int mtrl_child_content_container = 2131296790;

  public static final int mtrl_internal_children_alpha_tag = 2131296791;

  public static final int mtrl_picker_fullscreen = 2131296792;

  public static final int mtrl_picker_header = 2131296793;

  public static final int mtrl_picker_header_selection_text = 2131296794;

  public static final int mtrl_picker_header_title_and_selection = 2131296795;

  public static final int mtrl_picker_header_toggle = 2131296796;

  public static final int mtrl_picker_text_input_date = 2131296797;

  public static final int mtrl_picker_text_input_range_end = 2131296798;

  public static final int mtrl_picker_text_input_range_start = 2131296799;

  public static final int mtrl_picker_title_text = 2131296800;

  public static final int multiply = 2131296801;

  public static final int name_layout = 2131296802;

  public static final int name_textview = 2131296803;

  public static final int navigation_header_container = 2131296804;

  public static final int never = 2131296805;

  public static final int noScroll = 2131296806;

  public static final int none = 2131296807;

  public static final int normal = 2131296808;

  /**
   * The three notification_ names run from 2131296809 to 2131296811.
   */
  public static final int notification_background = 2131296809;

  public static final int notification_main_column = 2131296810;

  public static final int notification_main_column_container = 2131296811;

  public static final int off = 2131296812;

  public static final int on = 2131296813;

  /**
   * options1, options2 and options3 are 2131296814 to 2131296816. With single-digit suffixes, text
   * order matches numeric order, unlike the accessibility_custom_action_ run. optionspicker
   * follows at 2131296817 because letters sort above digits.
   */
  public static final int options1 = 2131296814;

  public static final int options2 = 2131296815;

  public static final int options3 = 2131296816;

  public static final int optionspicker = 2131296817;

  public static final int outline = 2131296818;

  public static final int outmost_container = 2131296819;

  public static final int packed = 2131296820;

  public static final int parallax = 2131296821;

  public static final int parent = 2131296822;

  public static final int parentPanel = 2131296823;

  public static final int parent_matrix = 2131296824;

  public static final int password_toggle = 2131296825;

  public static final int peekHeight = 2131296826;

  public static final int percent = 2131296827;

  public static final int pin = 2131296828;

  public static final int progress_circular = 2131296829;

  public static final int progress_horizontal = 2131296830;

  public static final int radio = 2131296831;

  public static final int right = 2131296832;

  public static final int right_btn = 2131296833;

  public static final int right_icon = 2131296834;

  public static final int right_side = 2131296835;

  public static final int rounded = 2131296836;

  public static final int rtv_msg_tip = 2131296837;

  public static final int rv_topbar = 2131296838;

  public static final int save_non_transition_alpha = 2131296839;

  public static final int save_overlay_view = 2131296840;

  public static final int scale = 2131296841;

  public static final int screen = 2131296842;

  public static final int scroll = 2131296843;

  public static final int scrollIndicatorDown = 2131296844;

  public static final int scrollIndicatorUp = 2131296845;

  public static final int scrollView = 2131296846;

  public static final int scroll_layout = 2131296847;

  public static final int scrollable = 2131296848;

  /**
   * The ten search_ names take 2131296849 to 2131296858, in suffix order from badge to voice_btn.
   */
  public static final int search_badge = 2131296849;

  public static final int search_bar = 2131296850;

  public static final int search_button = 2131296851;

  public static final int search_close_btn = 2131296852;

  public static final int search_edit_frame = 2131296853;

  public static final int search_go_btn = 2131296854;

  public static final int search_mag_icon = 2131296855;

  public static final int search_plate = 2131296856;

  public static final int search_src_text = 2131296857;

  public static final int search_voice_btn = 2131296858;

  public static final int second = 2131296859;

  public static final int select_dialog_listview = 2131296860;

  public static final int selected = 2131296861;

  public static final int shortcut = 2131296862;

  public static final int showCustom = 2131296863;

  public static final int showHome = 2131296864;

  public static final int showTitle = 2131296865;

  public static final int size_layout = 2131296866;

  public static final int skipCollapsed = 2131296867;

  public static final int slide = 2131296868;

  public static final int smallLabel = 2131296869;

  public static final int small_btn = 2131296870;

  public static final int smallicon = 2131296871;

  public static final int snackbar_action = 2131296872;

  public static final int snackbar_text = 2131296873;

  public static final int snap = 2131296874;

  public static final int snapMargins = 2131296875;

  public static final int spacer = 2131296876;

  public static final int split_action_bar = 2131296877;

  public static final int spread = 2131296878;

  public static final int spread_inside = 2131296879;

  public static final int src_atop = 2131296880;

  public static final int src_in = 2131296881;

  public static final int src_over = 2131296882;

  /**
   * The five srl_classics_ names hold 2131296883 to 2131296887.
   */
  public static final int srl_classics_arrow = 2131296883;

  public static final int srl_classics_center = 2131296884;

  public static final int srl_classics_progress = 2131296885;

  public static final int srl_classics_title = 2131296886;

  public static final int srl_classics_update = 2131296887;

  public static final int standard = 2131296888;

  public static final int start = 2131296889;

  public static final int status_bar_latest_event_content = 2131296890;

  public static final int stretch = 2131296891;

  public static final int submenuarrow = 2131296892;

  public static final int submit_area = 2131296893;

  public static final int tabMode = 2131296894;

  /**
   * The eight tag_ names run from 2131296895 to 2131296902.
   */
  public static final int tag_accessibility_actions = 2131296895;

  public static final int tag_accessibility_clickable_spans = 2131296896;

  public static final int tag_accessibility_heading = 2131296897;

  public static final int tag_accessibility_pane_title = 2131296898;

  public static final int tag_screen_reader_focusable = 2131296899;

  public static final int tag_transition_group = 2131296900;

  public static final int tag_unhandled_key_event_manager = 2131296901;

  public static final int tag_unhandled_key_listeners = 2131296902;

  public static final int test_checkbox_android_button_tint = 2131296903;

  public static final int test_checkbox_app_button_tint = 2131296904;

  /**
   * text, text1 and text2 are 2131296905 to 2131296907. textEnd comes next because '2' (50) sorts
   * below 'E' (69). The text_input_ names come before textinput_ because '_' sorts below 'i'.
   */
  public static final int text = 2131296905;

  public static final int text1 = 2131296906;

  public static final int text2 = 2131296907;

  public static final int textEnd = 2131296908;

  public static final int textSpacerNoButtons = 2131296909;

  public static final int textSpacerNoTitle = 2131296910;

  public static final int textStart = 2131296911;

  public static final int text_input_end_icon = 2131296912;

  public static final int text_input_start_icon = 2131296913;

  /**
   * The three textinput_ names take 2131296914 to 2131296916.
   */
  public static final int textinput_counter = 2131296914;

  public static final int textinput_error = 2131296915;

  public static final int textinput_helper_text = 2131296916;

  public static final int third_app_dl_progress_text = 2131296917;

  public static final int third_app_dl_progressbar = 2131296918;

  public static final int third_app_warn_text = 2131296919;

  public static final int time = 2131296920;

  public static final int timepicker = 2131296921;

  public static final int title = 2131296922;

  public static final int titleDividerNoCustom = 2131296923;

  public static final int title_template = 2131296924;

  public static final int top = 2131296925;

  public static final int topPanel = 2131296926;

  public static final int touch_outside = 2131296927;

  /**
   * The five transition_ names hold 2131296928 to 2131296932.
   */
  public static final int transition_current_scene = 2131296928;

  public static final int transition_layout_save = 2131296929;

  public static final int transition_position = 2131296930;

  public static final int transition_scene_layoutid_cache = 2131296931;

  public static final int transition_transform = 2131296932;

  public static final int tvTitle = 2131296933;

  public static final int tv_autoCancelText = 2131296934;

  public static final int tv_tab_title = 2131296935;

  public static final int unchecked = 2131296936;

  public static final int uniform = 2131296937;

  public static final int unlabeled = 2131296938;

  public static final int up = 2131296939;

  public static final int useLogo = 2131296940;

  public static final int version_layout = 2131296941;

  public static final int version_textview = 2131296942;

  public static final int view_offset_helper = 2131296943;

  public static final int visible = 2131296944;

  public static final int withText = 2131296945;

  /**
   * wrap (2131296946) precedes wrap_content (2131296947) because it is a prefix of that name.
   */
  public static final int wrap = 2131296946;

  public static final int wrap_content = 2131296947;

  /**
   * year is the last constant, at position 692, so its value is 2131296256 + 692 = 2131296948.
   * That makes 693 constants in total.
   */
  public static final int year = 2131296948;
}
