-- The local database of the app, built into the asset EP.sqlite by the build
-- (sqlite3 target/assets/EP.sqlite < src/main/sql/EP.sql). The first start copies it to
-- /data/data/ua.bridera.clientandroie/EP.sqlite, and App opens it read-write.
--
-- Column names are spelled exactly as UtilDb writes them (InsertHelper maps PRAGMA table_info names
-- case-sensitively) and as the cursors read them (getColumnIndex is case-sensitive too; SQLite
-- reports a view column under its alias here). Values that come from the server are kept as TEXT.
--
-- Views refer only to tables by name. UtilDb.changeMenu drops "services" and renames
-- "services_temp" to "services"; App opens the database with PRAGMA legacy_alter_table=ON, so the
-- views keep the name "services" and read the new table after the swap. No view may name
-- services_temp.
--
-- Menu properties read by the views (Property@Name in the profile): Caption, Template, Icon,
-- ShortName, ServiceId, Description, ZeroCommission ('True' = no commission), WithoutAmount
-- ('True' = the service takes no amount). Rows with lang NULL, '', ' ' or 'ru' count.

BEGIN TRANSACTION;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('ru_RU');

-- ---------------------------------------------------------------------------------------------
-- Menu (profile): one row per menu property. Written only into services_temp, then swapped in
-- by UtilDb.changeMenu, which creates services_temp again with exactly these columns.
-- ---------------------------------------------------------------------------------------------
CREATE TABLE services (_id integer primary key autoincrement, menu_id integer, parent_id integer, category_id integer, name_property char, value char, value_s char, lang char, favorite integer);
CREATE TABLE services_temp (_id integer primary key autoincrement, menu_id integer, parent_id integer, category_id integer, name_property char, value char, value_s char, lang char, favorite integer);
CREATE INDEX MAIN.[par_lang] On [services] ([parent_id], [lang]);
CREATE INDEX MAIN.[menu_parent] On [services] ([menu_id], [parent_id] );
CREATE INDEX MAIN.[ind] On [services] ([menu_id] );

-- ServiceIds of UserInfo/ActiveServices; a service not listed here is "temporarily unavailable".
CREATE TABLE services_active (_id INTEGER PRIMARY KEY AUTOINCREMENT, service_id TEXT);

-- The form of the bank transfer (short name bank-transfer), read by UtilDb.getFields by _id.
CREATE TABLE service_bank_transfer (_id INTEGER PRIMARY KEY AUTOINCREMENT, name_property TEXT, value TEXT, lang TEXT);
INSERT INTO service_bank_transfer (name_property, value, lang) VALUES
	('Field.Recipient.Heading', 'Получатель', 'ru'),
	('Field.Recipient.Hint', 'Наименование получателя', 'ru'),
	('Field.RecipientCode.Heading', 'Код ЕГРПОУ получателя', 'ru'),
	('Field.RecipientCode.Hint', 'Код ЕГРПОУ или ИНН', 'ru'),
	('Field.Bank.Heading', 'Банк получателя', 'ru'),
	('Field.Bank.Hint', 'Наименование банка', 'ru'),
	('Field.Mfo.Heading', 'МФО банка', 'ru'),
	('Field.Mfo.Hint', 'МФО банка, 6 цифр', 'ru'),
	('Field.Account.Heading', 'Счёт получателя', 'ru'),
	('Field.Account.Hint', 'Номер счёта', 'ru'),
	('Field.PayerName.Heading', 'Плательщик', 'ru'),
	('Field.PayerName.Hint', 'Фамилия, имя и отчество плательщика', 'ru'),
	('Field.PaymentDetails.Heading', 'Назначение платежа', 'ru'),
	('Field.PaymentDetails.Hint', 'Назначение платежа', 'ru');

-- ---------------------------------------------------------------------------------------------
-- Static rows
-- ---------------------------------------------------------------------------------------------
CREATE TABLE public_contract (_id INTEGER PRIMARY KEY AUTOINCREMENT, contract TEXT);
INSERT INTO public_contract (contract) VALUES (
'<b>Договор об использовании платёжного сервиса</b><br/><br/>'
|| '1. Настоящий договор заключается между владельцем платёжного сервиса и пользователем, '
|| 'который зарегистрировался в приложении.<br/><br/>'
|| '2. Сервис позволяет пользователю пополнять электронный кошелёк, хранить платёжные карты, '
|| 'оплачивать услуги, сохранять шаблоны платежей и просматривать историю операций.<br/><br/>'
|| '3. Пользователь сам отвечает за правильность реквизитов платежа и за сохранность своего '
|| 'пароля и кодов подтверждения. Операции, подтверждённые паролем или кодом, считаются '
|| 'совершёнными пользователем.<br/><br/>'
|| '4. За проведение платежа может взиматься комиссия. Её размер показывается до оплаты.<br/><br/>'
|| '5. Принятый платёж отменить нельзя. Вопросы по платежам решаются через службу поддержки.<br/><br/>'
|| '6. Персональные данные пользователя используются только для проведения его платежей.<br/><br/>'
|| '7. Регистрируясь, пользователь подтверждает, что прочитал настоящий договор и согласен с ним.'
);

CREATE TABLE months (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, number INTEGER, lang TEXT);
INSERT INTO months (name, number, lang) VALUES
	('Январь', 1, 'ru'),
	('Февраль', 2, 'ru'),
	('Март', 3, 'ru'),
	('Апрель', 4, 'ru'),
	('Май', 5, 'ru'),
	('Июнь', 6, 'ru'),
	('Июль', 7, 'ru'),
	('Август', 8, 'ru'),
	('Сентябрь', 9, 'ru'),
	('Октябрь', 10, 'ru'),
	('Ноябрь', 11, 'ru'),
	('Декабрь', 12, 'ru');

-- DialogSupport acts by _id: 1 mail to support, 2 mail to the help desk, 3 call, 4 rate the app,
-- 5 info, 6 what's new. The login, registration and terminals screens leave out _id 4.
CREATE TABLE support (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT);
INSERT INTO support (_id, name) VALUES
	(1, 'Написать в службу поддержки'),
	(2, 'Написать в отдел обслуживания клиентов'),
	(3, 'Позвонить в службу поддержки'),
	(4, 'Оценить приложение'),
	(5, 'О системе и тарифах'),
	(6, 'Что нового');

-- DialogPeriodChooser acts by position: singly, daily, weekly, monthly, every N days.
CREATE TABLE period_chooser (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, selected INTEGER DEFAULT 0);
INSERT INTO period_chooser (_id, name, selected) VALUES
	(1, 'Однократно', 0),
	(2, 'Ежедневно', 0),
	(3, 'Еженедельно', 0),
	(4, 'Ежемесячно', 0),
	(5, 'Каждые N дней', 0);

-- ---------------------------------------------------------------------------------------------
-- Data from the server (UserInfo, lists, history, order check, terminals, autocomplete)
-- ---------------------------------------------------------------------------------------------
CREATE TABLE wallets (_id INTEGER PRIMARY KEY AUTOINCREMENT, WalletId TEXT, Name TEXT, Number TEXT, TypeId TEXT, WalletLimit TEXT, Balance TEXT, BlockedAmount TEXT);

CREATE TABLE Cards (_id INTEGER PRIMARY KEY AUTOINCREMENT, CardId TEXT, Alias TEXT, Pan TEXT, Expire TEXT, StatusId TEXT);

CREATE TABLE templates (_id INTEGER PRIMARY KEY AUTOINCREMENT, TemplateId TEXT, Name TEXT, Name_l TEXT, ServiceName TEXT, Amount TEXT, Fields TEXT, MenuKey TEXT, DatePost TEXT, Notify TEXT, NotifyPeriod TEXT, NextNotifyDate TEXT, NotifyEmail TEXT, NotifyPhone TEXT);

CREATE TABLE notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, title TEXT, is_new TEXT, date_post TEXT, data TEXT);

CREATE TABLE wallet_withdraw (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, commission TEXT, details TEXT);

CREATE TABLE payment_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, TransactionId TEXT, DatePost TEXT, Description TEXT, Account TEXT, Amount TEXT, Total TEXT, InstrumentValue TEXT, StatusId TEXT, ShortName TEXT, MonthYear TEXT,
	recipient TEXT, recipientCode TEXT, recipientBank TEXT, recipientMfo TEXT, recipientAccount TEXT, payerName TEXT, paymentDetails TEXT);

CREATE TABLE meters_report (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, name TEXT, tariff TEXT, old_value TEXT, current_value TEXT, difference TEXT, amount TEXT, unit TEXT, transaction_id TEXT, MonthYear TEXT);

CREATE TABLE wallet_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, Date TEXT, Amount TEXT, PaymentDetails TEXT, StatusId TEXT, MonthYear TEXT, WalletId TEXT);

CREATE TABLE products (_id INTEGER PRIMARY KEY AUTOINCREMENT, ProductId TEXT, Account TEXT, Address TEXT, UserName TEXT, NameRu TEXT, Date TEXT, AmountMin TEXT, Amount TEXT, Debt TEXT, PaymentAmount TEXT, MetersOnly TEXT, PayedAmount TEXT, CheckProduct INTEGER);

CREATE TABLE meters (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, name TEXT, unit TEXT, tariff TEXT, old_value TEXT, current_value TEXT, difference TEXT, amount TEXT, product_id TEXT);

-- Rewritten by UtilDb.writeTariffs with _id 1-4 (the four tariff types).
CREATE TABLE tariffs (_id INTEGER PRIMARY KEY, name TEXT, lim1 TEXT, lim2 TEXT, tar1 TEXT, tar2 TEXT, tar3 TEXT);

CREATE TABLE autocomplete (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, value TEXT, name_s TEXT);

CREATE TABLE terminals (_id INTEGER PRIMARY KEY AUTOINCREMENT, nomber TEXT, region TEXT, city TEXT, adress TEXT, describtion TEXT, lng REAL, lat REAL,
	lng_google REAL, lat_google REAL, distance TEXT, city_google TEXT);

-- ---------------------------------------------------------------------------------------------
-- Views
-- ---------------------------------------------------------------------------------------------

-- One row per menu entry (menu_id under parent_id), in profile order. Filtered by the screens with
-- a free WHERE: caption_s like, commission_null=1, favor>0, parent_id in (...), parent_id=?,
-- short_name=?. service_id is NULL unless the ServiceId is among the user's active services.
CREATE VIEW v_services AS
SELECT
	g._id AS _id,
	g.menu_id AS menu_id,
	g.parent_id AS parent_id,
	g.caption AS caption,
	g.caption_s AS caption_s,
	(SELECT p.value FROM services p
		WHERE p.menu_id = g.parent_id AND p.name_property = 'Caption'
			AND (p.lang IN ('', ' ', 'ru') OR p.lang IS NULL)
		ORDER BY p._id LIMIT 1) AS parent_caption,
	g.template AS template,
	g.icon AS icon,
	CASE WHEN g.commission_null_value = 'True' THEN 1 ELSE 0 END AS commission_null,
	g.favor AS favor,
	g.short_name AS short_name,
	(SELECT a.service_id FROM services_active a WHERE a.service_id = g.service_id_value LIMIT 1) AS service_id,
	g.without_amount AS without_amount
FROM (
	SELECT
		min(m._id) AS _id,
		m.menu_id AS menu_id,
		m.parent_id AS parent_id,
		max(CASE WHEN m.name_property = 'Caption' THEN m.value END) AS caption,
		max(CASE WHEN m.name_property = 'Caption' THEN m.value_s END) AS caption_s,
		max(CASE WHEN m.name_property = 'Template' THEN m.value END) AS template,
		max(CASE WHEN m.name_property = 'Icon' THEN m.value END) AS icon,
		max(CASE WHEN m.name_property = 'ZeroCommission' THEN m.value END) AS commission_null_value,
		ifnull(max(CASE WHEN m.name_property = 'ShortName' THEN m.favorite END), 0) AS favor,
		max(CASE WHEN m.name_property = 'ShortName' THEN m.value_s END) AS short_name,
		max(CASE WHEN m.name_property = 'ServiceId' THEN m.value END) AS service_id_value,
		max(CASE WHEN m.name_property = 'WithoutAmount' THEN m.value END) AS without_amount
	FROM services m
	WHERE m.lang IN ('', ' ', 'ru') OR m.lang IS NULL
	GROUP BY m.menu_id, m.parent_id
) g
ORDER BY g._id;

-- The menu ids of the categories; one column, used as "parent_id in (select * from v_categories_id)".
CREATE VIEW v_categories_id AS
SELECT DISTINCT s.menu_id AS menu_id
FROM services s
WHERE s.name_property = 'Template' AND s.value = 'Category';

-- The category chooser: all categories (0), favourites (-1), no commission (-2), then one row per
-- category menu with _id = its menu_id.
CREATE VIEW v_categories AS
SELECT _id, name, lang FROM (
	SELECT 0 AS _id, 'Все категории' AS name, 'ru' AS lang, 0 AS sort_group, 0 AS sort_id
	UNION ALL
	SELECT -1, 'Избранное', 'ru', 1, 0
	UNION ALL
	SELECT -2, 'Без комиссии', 'ru', 2, 0
	UNION ALL
	SELECT
		c.menu_id,
		(SELECT p.value FROM services p
			WHERE p.menu_id = c.menu_id AND p.name_property = 'Caption'
				AND (p.lang IN ('', ' ', 'ru') OR p.lang IS NULL)
			ORDER BY p._id LIMIT 1),
		'ru', 3, min(c._id)
	FROM services c
	WHERE c.name_property = 'Template' AND c.value = 'Category'
	GROUP BY c.menu_id
)
ORDER BY sort_group, sort_id;

-- Cards, then the "add a card" row (id 'add', not activatable, empty expire).
CREATE VIEW v_cards AS
SELECT _id, id, name, comment, expire, StatusId FROM (
	SELECT c._id AS _id, c.CardId AS id, c.Alias AS name, c.Pan AS comment, ifnull(c.Expire, '') AS expire, c.StatusId AS StatusId, 0 AS sort_group
	FROM Cards c
	UNION ALL
	SELECT -1, 'add', 'Добавить карту', 'Новая платёжная карта', '', '0', 1
)
ORDER BY sort_group, _id;

-- Instruments to pay with: wallets (comment = available amount: balance + limit - blocked), then
-- activated cards (comment = masked number). Card _id are negative so that _id stays unique.
CREATE VIEW v_instruments AS
SELECT _id, type, id, name, comment, wallet_limit FROM (
	SELECT w._id AS _id, 'wallet' AS type, w.WalletId AS id,
		ifnull(nullif(w.Name, ''), 'Кошелёк') AS name,
		round(ifnull(w.Balance, 0) + ifnull(w.WalletLimit, 0) - ifnull(w.BlockedAmount, 0), 2) AS comment,
		w.WalletLimit AS wallet_limit, 0 AS sort_group
	FROM wallets w
	UNION ALL
	SELECT -c._id, 'card', c.CardId, c.Alias, c.Pan, NULL, 1
	FROM Cards c
	WHERE ifnull(c.StatusId, '') <> '1'
)
ORDER BY sort_group, abs(_id);

-- Wallets: name is the name shown (the wallet's own name, or "Кошелёк"), name_light the raw name.
CREATE VIEW v_wallets AS
SELECT
	w._id AS _id,
	w.WalletId AS id,
	ifnull(nullif(w.Name, ''), 'Кошелёк') AS name,
	w.Balance AS balance,
	w.BlockedAmount AS BlockedAmount,
	w.Number AS number,
	w.Name AS name_light,
	w.WalletLimit AS wallet_limit
FROM wallets w
ORDER BY w._id;

-- Reports: row 0 is the payment history (opened by position), then one row per wallet.
CREATE VIEW v_reports AS
SELECT _id, id, number FROM (
	SELECT 0 AS _id, 0 AS id, 'История платежей' AS number, 0 AS sort_group
	UNION ALL
	SELECT w._id, w.WalletId, w.Number, 1
	FROM wallets w
)
ORDER BY sort_group, _id;

-- Templates with the menu of their service (the first menu whose ShortName is the MenuKey).
-- next_notify_date is dd.MM.yyyy for the edit screen; next_notify_date_original keeps the server's
-- yyyy-MM-ddTHH:mm:ss for sorting.
CREATE VIEW v_templates AS
SELECT
	t._id AS _id,
	t.Name AS name,
	t.Name_l AS name_l,
	t.Amount AS amount,
	t.TemplateId AS template_id,
	t.Fields AS fields,
	t.MenuKey AS short_name,
	s.menu_id AS menu_id,
	s.parent_id AS parent_id,
	(SELECT p.value FROM services p
		WHERE p.menu_id = s.menu_id AND p.parent_id = s.parent_id AND p.name_property = 'Icon'
			AND (p.lang IN ('', ' ', 'ru') OR p.lang IS NULL)
		ORDER BY p._id DESC LIMIT 1) AS icon,
	(SELECT p.value FROM services p
		WHERE p.menu_id = s.menu_id AND p.parent_id = s.parent_id AND p.name_property = 'Template'
			AND (p.lang IN ('', ' ', 'ru') OR p.lang IS NULL)
		ORDER BY p._id DESC LIMIT 1) AS template,
	(SELECT a.service_id FROM services_active a
		WHERE a.service_id = (SELECT p.value FROM services p
			WHERE p.menu_id = s.menu_id AND p.parent_id = s.parent_id AND p.name_property = 'ServiceId'
				AND (p.lang IN ('', ' ', 'ru') OR p.lang IS NULL)
			ORDER BY p._id DESC LIMIT 1)
		LIMIT 1) AS service_id,
	t.Notify AS notify,
	t.NotifyPeriod AS notify_period,
	CASE WHEN t.NextNotifyDate GLOB '[0-9][0-9][0-9][0-9]-[0-9][0-9]-[0-9][0-9]*'
		THEN substr(t.NextNotifyDate, 9, 2) || '.' || substr(t.NextNotifyDate, 6, 2) || '.' || substr(t.NextNotifyDate, 1, 4)
		ELSE t.NextNotifyDate END AS next_notify_date,
	t.NextNotifyDate AS next_notify_date_original,
	t.NotifyEmail AS notify_email,
	t.NotifyPhone AS notify_phone
FROM templates t
LEFT JOIN services s ON s._id = (SELECT min(x._id) FROM services x WHERE x.name_property = 'ShortName' AND x.value_s = t.MenuKey);

-- Terminals as stored.
CREATE VIEW v_terminals AS
SELECT
	t._id AS _id,
	t.nomber AS nomber,
	t.region AS region,
	t.city AS city,
	t.adress AS adress,
	t.describtion AS describtion,
	t.lng AS lng,
	t.lat AS lat,
	t.distance AS distance
FROM terminals t;

-- Terminals that have coordinates, for the map.
CREATE VIEW v_terminals_map AS
SELECT
	t._id AS _id,
	t.lng AS lng,
	t.lat AS lat,
	t.describtion AS describtion,
	ifnull(t.city, '') || ', ' || ifnull(t.adress, '') AS full_adress
FROM terminals t
WHERE t.lng IS NOT NULL AND t.lat IS NOT NULL AND t.lng <> 0 AND t.lat <> 0;

-- Regions: row 0 all Ukraine and row 1 Kyiv (chosen by position), then the other regions.
CREATE VIEW v_regions AS
SELECT _id, regions_selected FROM (
	SELECT -2 AS _id, 'Вся Украина' AS regions_selected, 0 AS sort_group
	UNION ALL
	SELECT -1, 'г. Киев', 1
	UNION ALL
	SELECT min(t._id), t.region, 2
	FROM terminals t
	WHERE t.region IS NOT NULL AND t.region <> '' AND t.region <> 'г. Киев'
	GROUP BY t.region
)
ORDER BY sort_group, regions_selected;

-- Cities with the number of terminals in each.
CREATE VIEW v_cities AS
SELECT
	min(t._id) AS _id,
	t.city AS city,
	t.region AS region,
	count(*) AS counter
FROM terminals t
WHERE t.city IS NOT NULL
GROUP BY t.region, t.city
ORDER BY t.city;

-- Payment history with the logo of the service (menu whose ShortName is the ServiceKey).
CREATE VIEW v_payment_history AS
SELECT
	h._id AS _id,
	h.TransactionId AS transaction_id,
	h.DatePost AS date,
	h.Description AS description,
	h.Account AS account,
	h.Amount AS amount,
	h.Total AS total,
	h.InstrumentValue AS instrument_value,
	h.StatusId AS status_id,
	h.recipient AS recipient,
	h.recipientCode AS recipientCode,
	h.recipientBank AS recipientBank,
	h.recipientMfo AS recipientMfo,
	h.recipientAccount AS recipientAccount,
	h.payerName AS payerName,
	h.paymentDetails AS paymentDetails,
	h.ShortName AS shortName,
	(SELECT i.value FROM services s
		JOIN services i ON i.menu_id = s.menu_id AND i.parent_id = s.parent_id AND i.name_property = 'Icon'
		WHERE s.name_property = 'ShortName' AND s.value_s = h.ShortName
		ORDER BY s._id, i._id DESC LIMIT 1) AS icon,
	h.MonthYear AS month_year
FROM payment_history h;

-- Movements of a wallet.
CREATE VIEW v_wallet_history AS
SELECT
	h._id AS _id,
	h.Date AS date,
	h.Amount AS amount,
	h.PaymentDetails AS payment_details,
	h.StatusId AS status_id,
	h.MonthYear AS month_year,
	h.WalletId AS wallet_id
FROM wallet_history h;

-- Ways to withdraw money: the instruments the server lists, joined to the menu whose ShortName is
-- the instrument's name. comm_main/comm_light split the commission at the dot ("1.50" gives "1"
-- and ".50"). service_id: '' when the menu has no ServiceId (the dialog then switches the screen),
-- NULL when its ServiceId is not active, else the ServiceId.
CREATE VIEW v_wallet_withdraw AS
SELECT
	w._id AS _id,
	s.menu_id AS menu_id,
	s.parent_id AS parent_id,
	'ru' AS lang,
	coalesce(
		(SELECT p.value FROM services p
			WHERE p.menu_id = s.menu_id AND p.parent_id = s.parent_id AND p.name_property = 'Caption'
				AND (p.lang IN ('', ' ', 'ru') OR p.lang IS NULL)
			ORDER BY p._id DESC LIMIT 1),
		(SELECT p.value FROM services p
			WHERE p.menu_id = s.menu_id AND p.parent_id = s.parent_id AND p.name_property = 'Description'
				AND (p.lang IN ('', ' ', 'ru') OR p.lang IS NULL)
			ORDER BY p._id DESC LIMIT 1),
		w.name) AS describtion,
	(SELECT p.value FROM services p
		WHERE p.menu_id = s.menu_id AND p.parent_id = s.parent_id AND p.name_property = 'Icon'
			AND (p.lang IN ('', ' ', 'ru') OR p.lang IS NULL)
		ORDER BY p._id DESC LIMIT 1) AS icon,
	(SELECT p.value FROM services p
		WHERE p.menu_id = s.menu_id AND p.parent_id = s.parent_id AND p.name_property = 'Template'
			AND (p.lang IN ('', ' ', 'ru') OR p.lang IS NULL)
		ORDER BY p._id DESC LIMIT 1) AS template,
	s.value_s AS short_name,
	CASE WHEN instr(ifnull(w.commission, ''), '.') > 0
		THEN substr(w.commission, 1, instr(w.commission, '.') - 1)
		ELSE ifnull(w.commission, '') END AS comm_main,
	CASE WHEN instr(ifnull(w.commission, ''), '.') > 0
		THEN substr(w.commission, instr(w.commission, '.'))
		ELSE '' END AS comm_light,
	w.details AS details,
	CASE WHEN NOT EXISTS (SELECT 1 FROM services p
			WHERE p.menu_id = s.menu_id AND p.parent_id = s.parent_id AND p.name_property = 'ServiceId'
				AND (p.lang IN ('', ' ', 'ru') OR p.lang IS NULL))
		THEN ''
		ELSE (SELECT a.service_id FROM services_active a
			WHERE a.service_id = (SELECT p.value FROM services p
				WHERE p.menu_id = s.menu_id AND p.parent_id = s.parent_id AND p.name_property = 'ServiceId'
					AND (p.lang IN ('', ' ', 'ru') OR p.lang IS NULL)
				ORDER BY p._id DESC LIMIT 1)
			LIMIT 1) END AS service_id
FROM wallet_withdraw w
JOIN services s ON s._id = (SELECT min(x._id) FROM services x WHERE x.name_property = 'ShortName' AND x.value_s = w.name)
ORDER BY w._id;

-- Products of the last order check; FullAmount = the amount to pay plus the sum of its meters.
CREATE VIEW v_products AS
SELECT
	p._id AS _id,
	p.ProductId AS ProductId,
	p.Account AS Account,
	p.Address AS Address,
	p.UserName AS UserName,
	p.NameRu AS NameRu,
	p.Date AS Date,
	p.AmountMin AS AmountMin,
	p.Amount AS Amount,
	p.Debt AS Debt,
	p.MetersOnly AS MetersOnly,
	p.PayedAmount AS PayedAmount,
	printf('%.2f', ifnull(CAST(nullif(p.PayedAmount, '') AS REAL), 0)
		+ ifnull((SELECT sum(m.amount) FROM meters m WHERE m.product_id = p.ProductId), 0)) AS FullAmount,
	p.CheckProduct AS CheckProduct
FROM products p;

-- Logos named by the menu (Icon properties), fetched when missing.
CREATE VIEW v_icons AS
SELECT min(s._id) AS _id, s.value AS icon
FROM services s
WHERE s.name_property = 'Icon'
GROUP BY s.value;

COMMIT;
