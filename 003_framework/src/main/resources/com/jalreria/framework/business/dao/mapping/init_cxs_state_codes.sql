-- Departements (Ile-de-France), charges par CxsApplicationConfigBusiness.initTables
INSERT INTO cxs_state_codes (STA_ID, STA_NOM, STA_ORDER, STA_CODE, STA_COU_ID, STA_REG_ID) VALUES
(1, 'Paris', 0, '75', 'FR', 8),
(2, 'Seine-et-Marne', 0, '77', 'FR', 8),
(3, 'Yvelines', 0, '78', 'FR', 8),
(4, 'Essonne', 0, '91', 'FR', 8),
(5, 'Hauts-de-Seine', 0, '92', 'FR', 8),
(6, 'Seine-Saint-Denis', 0, '93', 'FR', 8),
(7, 'Val-de-Marne', 0, '94', 'FR', 8),
(8, 'Val-d''Oise', 0, '95', 'FR', 8);
