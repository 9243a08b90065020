-- Sample indoor map "mall": two floors, shops and facilities; spot s103 opens the map park.db
INSERT INTO Mall VALUES ('阳光购物中心', 0);
INSERT INTO Floors VALUES ('Floor1', 'F1', '一层', 1, 0, 0, 1000, 1000);
INSERT INTO Floors VALUES ('Floor2', 'F2', '二层', 2, 0, 0, 1000, 1000);
INSERT INTO Render VALUES (1, 2, '#FFF5F5F5', '#FF616161', 2, NULL);
INSERT INTO Render VALUES (2, 2, '#FFFFE0B2', '#FFE65100', 2, NULL);
INSERT INTO Render VALUES (3, 2, '#FFB3E5FC', '#FF0277BD', 2, NULL);
INSERT INTO Render VALUES (4, 1, '#FF212121', NULL, NULL, 40);
INSERT INTO Render VALUES (5, 0, NULL, '#FF9E9E9E', 3, NULL);
INSERT INTO Draw (Mapid, Type, Path, RenderId, SpotId, Visible, TextStr) VALUES
 ('Floor1', 2, '0,0;1000,0;1000,1000;0,1000;0,0', 1, NULL, 1, 'Floor'),
 ('Floor1', 1, '150,520;1000,520', 5, NULL, 1, 'Road'),
 ('Floor1', 2, '550,50;950,50;950,400;550,400;550,50', 2, 's101', 1, 'Shop'),
 ('Floor1', 3, '750,225', 4, 's101', 1, '咖啡店'),
 ('Floor1', 2, '50,550;400,550;400,950;50,950;50,550', 2, 's102', 1, 'Shop'),
 ('Floor1', 3, '225,750', 4, 's102', 1, '书店'),
 ('Floor1', 2, '700,550;950,550;950,800;700,800;700,550', 2, 's103', 1, 'Shop'),
 ('Floor1', 3, '825,675', 4, 's103', 1, '花园'),
 ('Floor1', 2, '420,60;500,60;500,140;420,140;420,60', 3, 'f101', 1, 'Facilities'),
 ('Floor1', 2, '60,420;140,420;140,500;60,500;60,420', 3, 'f102', 1, 'Facilities'),
 ('Floor1', 2, '460,860;540,860;540,940;460,940;460,860', 3, 'f103', 1, 'Facilities'),
 ('Floor2', 2, '0,0;1000,0;1000,1000;0,1000;0,0', 1, NULL, 1, 'Floor'),
 ('Floor2', 2, '100,550;450,550;450,950;100,950;100,550', 2, 's201', 1, 'Shop'),
 ('Floor2', 3, '275,750', 4, 's201', 1, '服装店'),
 ('Floor2', 2, '550,50;950,50;950,450;550,450;550,50', 2, 's202', 1, 'Shop'),
 ('Floor2', 3, '750,250', 4, 's202', 1, '餐厅'),
 ('Floor2', 2, '420,60;500,60;500,140;420,140;420,60', 3, 'f201', 1, 'Facilities');
INSERT INTO InfoTable (SpotID, UnitID, Display, CompanyName, BoothNum, MapName, Type, Phone, Coord_X, Coord_Y, UnitTypeID, Removed, MoreInfo, polygon) VALUES
 ('s101', 'u101', '咖啡店', '晨光咖啡', 'A01', 'Floor1', '餐饮', '010-1234', '750', '225', '001', '0',
  '<Unit><Intro>现磨咖啡</Intro><Cuisine>粤菜</Cuisine></Unit>', '550,50;950,50;950,400;550,400;550,50'),
 ('s102', 'u102', '书店', '博文书店', 'A02', 'Floor1', '零售', NULL, '225', '750', '002', '0', NULL,
  '50,550;400,550;400,950;50,950;50,550'),
 ('s103', 'park', '花园', '屋顶花园', 'A03', 'Floor1', '休闲', NULL, '825', '675', '002', '0', NULL,
  '700,550;950,550;950,800;700,800;700,550'),
 ('f101', NULL, '卫生间', '物业', 'W1', 'Floor1', '卫生间', NULL, '460', '100', '003', '0', NULL, NULL),
 ('f102', NULL, '卫生间', '物业', 'W2', 'Floor1', '卫生间', NULL, '100', '460', '003', '0', NULL, NULL),
 ('f103', NULL, '电梯', '物业', 'E1', 'Floor1', '电梯', NULL, '500', '900', '003', '0', NULL, NULL),
 ('s201', 'u201', '服装店', '衣之家', 'B01', 'Floor2', '零售', NULL, '275', '750', '002', '0', NULL,
  '100,550;450,550;450,950;100,950;100,550'),
 ('s202', 'u202', '餐厅', '川味小馆', 'B02', 'Floor2', '餐饮', NULL, '750', '250', '001', '0', NULL,
  '550,50;950,50;950,450;550,450;550,50'),
 ('f201', NULL, '卫生间', '物业', 'W3', 'Floor2', '卫生间', NULL, '460', '100', '003', '0', NULL, NULL);
INSERT INTO POIType VALUES ('001', '餐饮'), ('002', '零售'), ('003', '设施');
INSERT INTO POIField VALUES (1, 'Intro', '简介', 0, NULL), (2, 'Cuisine', '菜系', 1, '川菜|粤菜||湘菜|'),
 (3, 'Service', '服务', 2, 'WiFi|停车|外卖');
INSERT INTO POITypeField VALUES ('001', 1), ('001', 2), ('001', 3), ('002', 1), ('002', 3), ('003', 1);
UPDATE InfoTable SET Height = '4.5' WHERE SpotID = 's101';
