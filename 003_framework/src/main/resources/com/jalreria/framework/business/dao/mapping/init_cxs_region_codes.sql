-- Regions (France), chargees par CxsApplicationConfigBusiness.initTables
INSERT INTO cxs_region_codes (REG_ID, REG_NOM, REG_ORDER, REG_COU_ID) VALUES
(1, 'Auvergne-Rhône-Alpes', 0, 'FR'),
(2, 'Bourgogne-Franche-Comté', 0, 'FR'),
(3, 'Bretagne', 0, 'FR'),
(4, 'Centre-Val de Loire', 0, 'FR'),
(5, 'Corse', 0, 'FR'),
(6, 'Grand Est', 0, 'FR'),
(7, 'Hauts-de-France', 0, 'FR'),
(8, 'Île-de-France', 0, 'FR'),
(9, 'Normandie', 0, 'FR'),
(10, 'Nouvelle-Aquitaine', 0, 'FR'),
(11, 'Occitanie', 0, 'FR'),
(12, 'Pays de la Loire', 0, 'FR'),
(13, 'Provence-Alpes-Côte d''Azur', 0, 'FR');
