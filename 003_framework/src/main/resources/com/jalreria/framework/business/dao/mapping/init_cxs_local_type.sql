-- Types de locaux, charges par CxsApplicationConfigBusiness.initTables
INSERT INTO cxs_local_type (LOT_ID, LOT_NOM) VALUES
(1, 'Bureau'),
(2, 'Salle de réunion'),
(3, 'Open space'),
(4, 'Accueil'),
(5, 'Stockage'),
(6, 'Local technique');
