# to13b.s
map map13.map 28 12
