# guide2.s
say 师爷：大人，升级后记得分配属性点。
menu 15
